/*
 * Models the API reply that lists saved addresses, adding an "addresses" array to whatever
 * ApiResponse carries.
 */
package com.ralrono.location.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class AddressesResponse extends ApiResponse {

    @Expose
    @SerializedName("addresses")
    public List<Address> addresses;

}
