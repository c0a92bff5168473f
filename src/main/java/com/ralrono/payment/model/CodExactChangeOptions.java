/*
 * Gson model for the exact-change reply. It holds a title string and the list of
 * CodExactChangeOption choices, on top of the ApiResponse base fields.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class CodExactChangeOptions extends ApiResponse {
    @Expose
    @SerializedName("cod_exact_change_options")
    public List<CodExactChangeOption> codExactChangeOptions;
    @Expose
    @SerializedName("title")
    public String title;
}
