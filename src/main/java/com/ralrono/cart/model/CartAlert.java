/*
 * Gson model of a server cart alert. Its type picks the repair in CartDatabase.handleCartEvent,
 * and changedDishes lists the affected dishes.
 */
package com.ralrono.cart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

import java.util.List;

public class CartAlert extends ApiResponse {
    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("changed_dishes")
    @Expose
    public List<ChangedDish> changedDishes;
}
