/*
 * Gson response body that adds the list under "coupons" to whatever ApiResponse carries; its list
 * type matches what Coupon.saveCoupons takes.
 */
package com.ralrono.cart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class CouponsResponse extends ApiResponse {
    @SerializedName("coupons")
    @Expose
    public List<Coupon> coupons;
}
