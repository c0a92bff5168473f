/*
 * One exact-change choice for cash on delivery, read by Gson: the available cash amount, its bonus
 * points, and a local selection flag.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CodExactChangeOption {
    @Expose
    @SerializedName("cod_exact_change_brownie_points")
    public int cashBackPoints;
    public boolean isSelected;
    @Expose
    @SerializedName("available_cash")
    public int availableCash;
}
