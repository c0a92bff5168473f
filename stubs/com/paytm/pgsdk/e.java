// Stand-in for Paytm's payment gateway service (com.paytm.pgsdk.e): every transaction ends unpaid (the callback's failure, on the main thread); only a test's own call to setPaidForTests changes that.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class e {

    private static boolean paidForTests;

    private d order;
    private c merchant;

    private e() {
    }

    /** The production service. */
    public static e b() {
        return new e();
    }

    /** For tests only: end transactions paid, or unpaid again. */
    public static synchronized void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    private static synchronized boolean isPaid() {
        return paidForTests;
    }

    /** Sets the order and merchant; the client certificate is not used. */
    public synchronized void a(d order, c merchant, Object clientCertificate) {
        this.order = order;
        this.merchant = merchant;
    }

    /** Starts the transaction. */
    public void a(Activity activity, boolean hideHeader, boolean sendAllChecksumParams, final f callback) {
        final boolean paid = isPaid();
        final Bundle response = new Bundle();
        String orderId = order != null ? order.params.get("ORDER_ID") : null;
        if (orderId != null) {
            response.putString("ORDERID", orderId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    response.putString("STATUS", "TXN_SUCCESS");
                    response.putString("TXNID", UUID.randomUUID().toString());
                    callback.a(response);
                } else {
                    response.putString("STATUS", "TXN_FAILURE");
                    response.putString("RESPMSG", "Transaction not paid");
                    callback.a("Transaction not paid", response);
                }
            }
        });
    }
}
