// Stand-in for Simpl's SimplAuthorizeTransactionListener: told whether a pay-later transaction was authorised.
package com.lansaro.android.sdk;

public interface SimplAuthorizeTransactionListener {

    void onSuccess(SimplTransactionAuthorization transactionAuthorization);

    void onError(Throwable throwable);
}
