/*
 * Gson model of a cart pricing response. It holds the payable, discount, cashback, used wallet,
 * wallet balance and cart total amounts as whole ints, a cashback-coupon flag, a time slot refresh
 * flag, the payment components list and a company id, on top of the inherited ApiResponse fields.
 */
package com.ralrono.cart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class CartSummary extends ApiResponse {

    @SerializedName("payable_amt")
    @Expose
    public int payableAmount;

    @SerializedName("discount_amt")
    @Expose
    public int discountAmount;

    @SerializedName("is_cashback_coupon")
    @Expose
    public boolean isCashbackCoupon;

    @SerializedName("cashback_amt")
    @Expose
    public int cashbackAmount;

    @SerializedName("used_wallet_amt")
    @Expose
    public int usedWalletAmount;

    @SerializedName("user_wallet_balance")
    @Expose
    public int userWalletBalance;

    @SerializedName("cart_total")
    @Expose
    public int cartTotal;

    @SerializedName("refresh_time_slot")
    @Expose
    public boolean refreshTimeSlot;

    @SerializedName("payment_components")
    @Expose
    public List<PaymentComponent> paymentComponents;

    @SerializedName("company_id")
    @Expose
    public int companyId;
}
