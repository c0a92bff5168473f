/*
 * Gson model of one dish in a cart alert. storeItemId matches cart_item _id, and an
 * availableQuantity of 0 or less deletes that row.
 */
package com.ralrono.cart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangedDish {
    @SerializedName("store_item_id")
    @Expose
    public long storeItemId;

    @SerializedName("price")
    @Expose
    public float price;

    @SerializedName("available_quantity")
    @Expose
    public int availableQuantity;
}
