/*
 * Wraps the tracked order found under an API response's order key, alongside the fields inherited
 * from ApiResponse.
 */
package com.ralrono.order.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

public class TrackedOrderResponse extends ApiResponse {

    @Expose
    @SerializedName("order")
    public TrackedOrder order;
}
