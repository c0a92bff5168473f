package com.ralrono.corporate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.ArrayList;

/**
 * Model for response capable of holding multiple company objects.
 */
public class CompaniesResponse extends ApiResponse {

    /**
     * This is filled from the "companies_list" key and is null when that key is absent.
     */
    @SerializedName("companies_list")
    @Expose
    public ArrayList<Company> companies;

}
