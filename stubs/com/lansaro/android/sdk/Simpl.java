// Stand-in for Simpl (pay later): answers "not approved" to eligibility checks and an error to authorisations; only a test's own call to setApprovedForTests changes that.
package com.lansaro.android.sdk;

import android.app.Activity;
import android.content.Context;

public final class Simpl {

    private static final Simpl instance = new Simpl();
    private static String merchantId;
    private static boolean approvedForTests;
    private static String buttonTextForTests;

    private Simpl() {
    }

    public static synchronized void init(Context context, String merchantId) {
        Simpl.merchantId = merchantId;
    }

    public static Simpl getInstance() {
        return instance;
    }

    /** For tests only: approve every user (eligibility answers approved with this text, authorisations succeed), or stop approving. */
    public static synchronized void setApprovedForTests(boolean approved, String buttonText) {
        approvedForTests = approved;
        buttonTextForTests = buttonText;
    }

    static synchronized boolean isApproved() {
        return approvedForTests;
    }

    static synchronized String approvedButtonText() {
        return buttonTextForTests;
    }

    public SimplUserApprovalRequest isUserApproved(SimplUser user) {
        return new SimplUserApprovalRequest(user);
    }

    /** Asks to authorise a payment of amountInPaise. */
    public SimplAuthorizeTransactionRequest authorizeTransaction(Activity activity, long amountInPaise) {
        return new SimplAuthorizeTransactionRequest(activity, amountInPaise);
    }
}
