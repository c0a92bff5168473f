/*
 * Dagger members injector for OrdersUpcomingFragment. injectMembers writes the Provider's current
 * presenter into the fragment's protected field, asking the Provider again on each call. A null
 * fragment throws NullPointerException, while the provider is checked only by an assert, which
 * runs only when assertions are enabled.
 */
package com.ralrono.order.view;

import com.ralrono.order.presenter.OrdersUpcomingPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrdersUpcomingFragmentMembersInjector implements MembersInjector<OrdersUpcomingFragment> {
    private final Provider<OrdersUpcomingPresenter> presenterProvider;

    public OrdersUpcomingFragmentMembersInjector(Provider<OrdersUpcomingPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<OrdersUpcomingFragment> create(
            Provider<OrdersUpcomingPresenter> presenterProvider) {
        return new OrdersUpcomingFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(OrdersUpcomingFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
