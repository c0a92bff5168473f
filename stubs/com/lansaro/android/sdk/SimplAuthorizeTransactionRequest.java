// Part of the Simpl stand-in: a transaction authorisation, answered on the main thread (an error unless a test approved the user).
package com.lansaro.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * In this stub execute reads only the test approval flag, at the moment it is called; the
 * activity, amount and added params are stored but never read.
 */
public final class SimplAuthorizeTransactionRequest {

    private final Activity activity;
    private final long amountInPaise;
    private final Map<String, String> params = new HashMap<>();

    SimplAuthorizeTransactionRequest(Activity activity, long amountInPaise) {
        this.activity = activity;
        this.amountInPaise = amountInPaise;
    }

    public SimplAuthorizeTransactionRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void execute(final SimplAuthorizeTransactionListener listener) {
        final boolean approved = Simpl.isApproved();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    listener.onSuccess(new SimplTransactionAuthorization(UUID.randomUUID().toString()));
                } else {
                    listener.onError(new Throwable("Pay later is not available for this account."));
                }
            }
        });
    }
}
