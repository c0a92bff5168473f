/*
 * Gson model for the payment methods list. It also carries a show_message flag, a max-order-limit
 * message string and a flag enabling exact change for cash on delivery, on top of the ApiResponse
 * fields.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class PaymentMethodsResponse extends ApiResponse {
    @Expose
    @SerializedName("payment_methods")
    public List<PaymentMethod> paymentMethods;
    @Expose
    @SerializedName("show_message")
    public boolean showMessage;
    @Expose
    @SerializedName("max_order_limit_message")
    public String maxOrderLimitMessage;
    @Expose
    @SerializedName("cod_exact_change_enable")
    public boolean codExactChangeEnable;
}
