/*
 * Gson-mapped API response that reads the "company_details" key into a Company object, which
 * carries only an id and a name.
 */
package com.ralrono.corporate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

/**
 * Model for company details response.
 */
public class CompanyResponse extends ApiResponse {

    @SerializedName("company_details")
    @Expose
    public Company company;

}
