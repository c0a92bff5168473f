/*
 * Holds the PaymentView passed in by the caller and hands it to the component when the view
 * binding is needed.
 */
package com.ralrono.payment.component;

import com.ralrono.payment.contract.PaymentContract;

public class PaymentModule {
    private final PaymentContract.PaymentView view;

    public PaymentModule(PaymentContract.PaymentView view) {
        this.view = view;
    }

    /**
     * Returns the stored view unchanged; a null view is caught later by PaymentModuleViewFactory.
     */
    public PaymentContract.PaymentView provideView() {
        return view;
    }
}
