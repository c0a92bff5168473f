/*
 * Declares the single injection entry point the payment screen uses to receive its presenter.
 */
package com.ralrono.payment.component;

import com.ralrono.payment.view.PaymentFragment;

public interface PaymentComponent2 {


    void inject(PaymentFragment paymentFragment);
}
