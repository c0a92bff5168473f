/*
 * Stores the PaymentSummaryView passed in and returns it unchanged. A null view is only rejected
 * later, by the factory.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.presentation.PaymentSummaryContract;

public class SelectTimeSlotModule {
    private final PaymentSummaryContract.PaymentSummaryView view;

    public SelectTimeSlotModule(PaymentSummaryContract.PaymentSummaryView view) {
        this.view = view;
    }

    public PaymentSummaryContract.PaymentSummaryView getView() {
        return this.view;
    }
}
