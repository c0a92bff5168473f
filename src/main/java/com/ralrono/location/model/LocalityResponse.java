/*
 * Models an API reply that carries one locality under the "locality" key, on top of whatever
 * ApiResponse carries.
 */
package com.ralrono.location.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

public class LocalityResponse extends ApiResponse {

    @Expose
    @SerializedName("locality")
    public Locality locality;

}
