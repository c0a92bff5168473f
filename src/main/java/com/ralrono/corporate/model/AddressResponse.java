/*
 * Gson-mapped API response that adds one AddressDetails object, read from the JSON key "address",
 * to what ApiResponse holds.
 */
package com.ralrono.corporate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.location.model.AddressDetails;

/**
 * Model for address response.
 */
public class AddressResponse extends ApiResponse {

    @SerializedName("address")
    @Expose
    public AddressDetails address;

}
