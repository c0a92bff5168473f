/*
 * Gson wrapper that nests a PaymentGatewayResponse under payment_gateway_response, beside the
 * ApiResponse fields.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

public class PaymentGatewayResponseWrapper extends ApiResponse {
    @Expose
    @SerializedName("payment_gateway_response")
    public PaymentGatewayResponse paymentGatewayResponse;
}
