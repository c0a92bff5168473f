/*
 * Keeps the CartView given to its constructor and returns that same instance from getView(), with
 * no null check.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.presentation.CartContract;

public class CartViewModule {
    private final CartContract.CartView view;

    public CartViewModule(CartContract.CartView view) {
        this.view = view;
    }

    public CartContract.CartView getView() {
        return this.view;
    }
}
