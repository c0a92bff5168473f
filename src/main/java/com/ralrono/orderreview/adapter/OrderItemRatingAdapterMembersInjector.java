/*
 * Dagger members injector that sets the package-private picasso field of OrderItemRatingAdapter
 * from a provider; injectAdapter is only an alias for injectMembers.
 */
package com.ralrono.orderreview.adapter;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderItemRatingAdapterMembersInjector implements MembersInjector<OrderItemRatingAdapter> {

    private final Provider<Picasso> picassoProvider;

    public OrderItemRatingAdapterMembersInjector(Provider<Picasso> picassoProvider) {
        // The assert runs only when assertions are enabled, so a null provider otherwise fails
        // later in injectMembers.
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
    }

    public static MembersInjector<OrderItemRatingAdapter> create(Provider<Picasso> picassoProvider) {
        return new OrderItemRatingAdapterMembersInjector(picassoProvider);
    }

    @Override
    public void injectMembers(OrderItemRatingAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again, so every adapter gets the instance the provider
        // returns at that moment.
        instance.picasso = picassoProvider.get();
    }

    public void injectAdapter(OrderItemRatingAdapter instance) {
        injectMembers(instance);
    }
}
