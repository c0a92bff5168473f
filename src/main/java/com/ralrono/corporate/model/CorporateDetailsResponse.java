/*
 * Gson-mapped API response that carries one CorporateDetails object from the "corporate_details"
 * key, or null when that key is absent.
 */
package com.ralrono.corporate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

/**
 * Model for corporate details response.
 */
public class CorporateDetailsResponse extends ApiResponse {

    @SerializedName("corporate_details")
    @Expose
    public CorporateDetails corporateDetails;

}
