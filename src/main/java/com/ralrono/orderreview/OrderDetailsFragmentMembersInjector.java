/*
 * Dagger members injector that sets the package-private config field of OrderDetailsFragment from
 * a provider; injectFragment is only an alias for injectMembers.
 */
package com.ralrono.orderreview;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.ralrono.database.RalroNoDbHelper;

public final class OrderDetailsFragmentMembersInjector implements MembersInjector<OrderDetailsFragment> {
    private final Provider<RalroNoDbHelper> configProvider;

    public OrderDetailsFragmentMembersInjector(Provider<RalroNoDbHelper> configProvider) {
        // The assert runs only when assertions are enabled, so a null provider otherwise fails
        // later in injectMembers.
        assert configProvider != null;
        this.configProvider = configProvider;
    }

    public static MembersInjector<OrderDetailsFragment> create(Provider<RalroNoDbHelper> configProvider) {
        return new OrderDetailsFragmentMembersInjector(configProvider);
    }

    @Override
    public void injectMembers(OrderDetailsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again, so every injected fragment gets whatever instance the
        // provider returns at that moment.
        instance.config = configProvider.get();
    }

    public void injectFragment(OrderDetailsFragment fragment) {
        injectMembers(fragment);
    }


}
