/*
 * Dagger members injector that sets the package-private picasso field of DishReviewPagerAdapter
 * from a provider; injectAdapter is only an alias for injectMembers.
 */
package com.ralrono.orderreview.adapter;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DishReviewPagerAdapterMembersInjector implements MembersInjector<DishReviewPagerAdapter> {

    private final Provider<Picasso> picassoProvider;

    public DishReviewPagerAdapterMembersInjector(Provider<Picasso> picassoProvider) {
        // The assert runs only when assertions are enabled, so a null provider otherwise fails
        // later in injectMembers.
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
    }

    public static MembersInjector<DishReviewPagerAdapter> create(Provider<Picasso> picassoProvider) {
        return new DishReviewPagerAdapterMembersInjector(picassoProvider);
    }

    @Override
    public void injectMembers(DishReviewPagerAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again, so every adapter gets the instance the provider
        // returns at that moment.
        instance.picasso = picassoProvider.get();
    }

    public void injectAdapter(DishReviewPagerAdapter instance) {
        injectMembers(instance);
    }
}
