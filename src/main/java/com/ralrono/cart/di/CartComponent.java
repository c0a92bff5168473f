/*
 * Declares one injection entry point, filling a Carts instance's members.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.view.Carts;

public interface CartComponent {
    void inject(Carts cartActivity);
}
