/*
 * Dagger members injector for CheckoutFragment: each injectMembers call takes an instance from the
 * given CartSummaryPresenter provider and writes it into the fragment's presenter field, which the
 * fragment needs before its view is created.
 */
package com.ralrono.cart.view;

import com.ralrono.cart.checkout.CartSummaryPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CheckoutFragmentMembersInjector implements MembersInjector<CheckoutFragment> {
    private final Provider<CartSummaryPresenter> presenterProvider;

    public CheckoutFragmentMembersInjector(
            Provider<CartSummaryPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CheckoutFragment> create(
            Provider<CartSummaryPresenter> presenterProvider) {
        return new CheckoutFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CheckoutFragment instance) {
        // A null target is rejected with a NullPointerException before the provider is asked for
        // anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
