/*
 * Creates PaymentPresenter instances in two steps: constructs one around the view from the view
 * provider, then lets the members injector fill its remaining fields. Each get returns a new
 * presenter, and the view comes from a provider the component has cached.
 */
package com.ralrono.payment.presenter;

import com.ralrono.payment.contract.PaymentContract;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PresenterFactory implements Factory<PaymentPresenter> {
    private final MembersInjector<PaymentPresenter> membersInjector;
    private final Provider<PaymentContract.PaymentView> viewProvider;

    public PresenterFactory(MembersInjector<PaymentPresenter> membersInjector, Provider<PaymentContract.PaymentView> viewProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override
    public PaymentPresenter get() {
        // Construction precedes injection, so the presenter constructor cannot rely on apiService,
        // cart or session being set yet.
        return MembersInjectors.injectMembers(
                membersInjector, new PaymentPresenter(viewProvider.get()));
    }

    public static Factory<PaymentPresenter> create(
            MembersInjector<PaymentPresenter> membersInjector,
            Provider<PaymentContract.PaymentView> viewProvider) {
        return new PresenterFactory(membersInjector, viewProvider);
    }
}
