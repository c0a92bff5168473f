/*
 * Declares one injection entry point that fills a CheckoutFragment's members.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.view.CheckoutFragment;

public interface CheckoutComponent {
    void inject(CheckoutFragment checkoutFragment);
}
