/*
 * Gson model for the create-address responses: ApiResponse's status and message, plus the saved
 * address details and its locality, either of which stays null when the JSON omits it.
 */
package com.ralrono.address.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.location.model.AddressDetails;
import com.ralrono.location.model.Locality;

public class AddressResponse extends ApiResponse {
    @Expose
    @SerializedName("address")
    public AddressDetails address;
    @Expose
    @SerializedName("locality")
    public Locality locality;
}
