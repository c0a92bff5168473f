// Stand-in for Paytm's transaction callback (com.paytm.pgsdk.f): how a payment ended.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface f {

    /** Something went wrong in the payment screen. */
    void a(String errorMessage);

    /** The transaction succeeded. */
    void a(Bundle response);

    /** The transaction ended unpaid. */
    void a(String errorMessage, Bundle response);

    /** No network. */
    void a();

    /** The client could not be authenticated. */
    void b(String errorMessage);

    /** The payment page could not be loaded. */
    void a(int errorCode, String errorMessage, String failingUrl);

    /** The user went back, cancelling the transaction. */
    void b();
}
