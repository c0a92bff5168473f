/*
 * Sets GiftHeaderView's picasso field from a Provider under dagger's MembersInjector contract,
 * taking a new get() result on each injectMembers call; create is a static factory for it.
 */
package com.ralrono.giftmeal.view;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class GiftHeaderViewInjector implements MembersInjector<GiftHeaderView> {
    private final Provider<Picasso> picassoProvider;

    public GiftHeaderViewInjector(Provider<Picasso> picassoProvider) {
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
    }

    @Override
    public void injectMembers(GiftHeaderView instance) {
        // A null target throws with an explicit message before any field is written.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.picasso = picassoProvider.get();
    }

    public static MembersInjector<GiftHeaderView> create(Provider<Picasso> picassoProvider) {
        return new GiftHeaderViewInjector(picassoProvider);
    }
}
