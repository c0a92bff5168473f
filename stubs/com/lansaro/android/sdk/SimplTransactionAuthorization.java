// Stand-in for Simpl's SimplTransactionAuthorization: an authorised transaction's token.
package com.lansaro.android.sdk;

public final class SimplTransactionAuthorization {

    private final String transactionToken;

    SimplTransactionAuthorization(String transactionToken) {
        this.transactionToken = transactionToken;
    }

    public String getTransactionToken() {
        return transactionToken;
    }
}
