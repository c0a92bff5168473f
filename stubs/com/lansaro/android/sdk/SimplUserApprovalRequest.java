// Part of the Simpl stand-in: an eligibility check, answered on the main thread ("not approved" unless a test said otherwise).
package com.lansaro.android.sdk;

import android.os.Handler;
import android.os.Looper;

public final class SimplUserApprovalRequest {

    private final SimplUser user;

    SimplUserApprovalRequest(SimplUser user) {
        this.user = user;
    }

    public void execute(final SimplUserApprovalListenerV2 listener) {
        final boolean approved = Simpl.isApproved();
        final String buttonText = Simpl.approvedButtonText();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    listener.onSuccess(true, buttonText, false);
                } else {
                    listener.onSuccess(false, "", false);
                }
            }
        });
    }
}
