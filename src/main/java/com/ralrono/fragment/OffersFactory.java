/*
 * Gives an Offers its apiManager field from an ApiClient provider, and rejects a null target with
 * a NullPointerException.
 */
package com.ralrono.fragment;

import com.ralrono.utils.ApiClient;

public final class OffersFactory implements dagger.MembersInjector<Offers> {
    private final javax.inject.Provider<ApiClient> utilsProvider;

    public OffersFactory(javax.inject.Provider<ApiClient> provider) {
        // A null provider passes here unless assertions are enabled, and would then fail on the
        // first injectMembers call.
        assert provider != null;
        this.utilsProvider = provider;
    }

    @Override
    public void injectMembers(Offers offers) {
        if (offers == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            offers.apiManager = utilsProvider.get();
        }
    }

    public static dagger.MembersInjector<Offers> create(javax.inject.Provider<ApiClient> provider) {
        return new OffersFactory(provider);
    }
}
