/*
 * Wallet part of a gateway reply. isSuccess is true only when statuscode is non-empty and equals
 * "0", so "00" or " 0" fail.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.utils.AppUtils2;

public class WalletResponse {
    @Expose
    @SerializedName("statuscode")
    public String statusCode;

    public final boolean isSuccess() {
        return !AppUtils2.isEmptyText(statusCode) &&
                statusCode.equalsIgnoreCase("0");
    }
}
