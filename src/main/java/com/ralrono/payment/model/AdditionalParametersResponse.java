/*
 * Gson model for an API reply whose android_additional_parameters array is read into a list of
 * parameter entries, next to the shared ApiResponse fields.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class AdditionalParametersResponse extends ApiResponse {
    @Expose
    @SerializedName("android_additional_parameters")
    public List<PaytmParameter> androidAdditionalParameters;
}
