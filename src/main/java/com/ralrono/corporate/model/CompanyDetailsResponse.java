/*
 * Gson-mapped API response that pairs one CompanyDetails object ("company_details") with a list of
 * Address objects ("addresses"). Either stays null if its key is absent.
 */
package com.ralrono.corporate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.location.model.Address;

import java.util.ArrayList;

/**
 * Model for company details response.
 */
public class CompanyDetailsResponse extends ApiResponse {

    @SerializedName("company_details")
    @Expose
    public CompanyDetails companyDetails;

    @SerializedName("addresses")
    @Expose
    public ArrayList<Address> addresses;

}
