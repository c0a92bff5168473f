/*
 * Holds the CheckoutView passed at construction and returns that same instance from getView(),
 * with no null check here.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.presentation.CheckoutContract;

public class CheckoutViewModule {
    private final CheckoutContract.CheckoutView view;

    public CheckoutViewModule(CheckoutContract.CheckoutView view) {
        this.view = view;
    }

    public CheckoutContract.CheckoutView getView() {
        return this.view;
    }
}
