/*
 * Dagger members injector for Carts: each injectMembers call takes an instance from the given
 * CartPresenter provider and writes it straight into the target's presenter field.
 */
package com.ralrono.cart.view;

import com.ralrono.cart.checkout.CartPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CartsMembersInjector implements MembersInjector<Carts> {
    private final Provider<CartPresenter> presenterProvider;

    public CartsMembersInjector(
            Provider<CartPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<Carts> create(
            Provider<CartPresenter> presenterProvider) {
        return new CartsMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(Carts instance) {
        // A null target is rejected with a NullPointerException before the provider is asked for
        // anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
