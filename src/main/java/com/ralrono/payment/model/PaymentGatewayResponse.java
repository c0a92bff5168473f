/*
 * Gson model of a payment gateway reply. It has two separate status fields, mapped from keys that
 * differ only in case, and a nested wallet result.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.utils.AppUtils2;

public class PaymentGatewayResponse {
    @Expose
    @SerializedName("STATUS")
    public String txnStatus;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("wallet")
    public WalletResponse wallet;

    /**
     * True only for a non-empty status equal to "0" or "success" ignoring case, so "SUCCESS"
     * passes and "1" fails.
     */
    public final boolean isSuccess() {
        return !AppUtils2.isEmptyText(status) &&
                (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("success"));
    }

    /**
     * Checks the uppercase STATUS key instead; only "TXN_SUCCESS", in any case, counts.
     */
    public final boolean isTxnSuccess() {
        return !AppUtils2.isEmptyText(txnStatus) &&
                (txnStatus.equalsIgnoreCase("TXN_SUCCESS"));
    }
}
