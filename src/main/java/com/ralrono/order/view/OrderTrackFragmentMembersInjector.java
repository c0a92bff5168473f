/*
 * Dagger members injector for OrderTrackFragment. It keeps a Provider of OrderTrackPresenter, and
 * injectMembers writes provider.get() into the fragment's protected presenter field. A null
 * fragment throws NullPointerException, while the provider is checked only by an assert, which
 * runs only when assertions are enabled.
 */
package com.ralrono.order.view;

import com.ralrono.order.presenter.OrderTrackPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrderTrackFragmentMembersInjector implements MembersInjector<OrderTrackFragment> {
    private final Provider<OrderTrackPresenter> presenterProvider;

    public OrderTrackFragmentMembersInjector(Provider<OrderTrackPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<OrderTrackFragment> create(
            Provider<OrderTrackPresenter> presenterProvider) {
        return new OrderTrackFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(OrderTrackFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
