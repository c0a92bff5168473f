/*
 * Fills a ChefProfile's image loader, API client and session store fields from three providers.
 * The providers are supplied once, directly or through the static create factory. Each
 * injectMembers call asks every provider for a value, so whether instances share objects depends
 * on how those providers are scoped. The assertions in the constructor only run when Java
 * assertions are enabled.
 */
package com.ralrono.fragment;

import com.squareup.picasso.Picasso;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;

public final class ChefProfileMembersInjector implements dagger.MembersInjector<ChefProfile> {
    private final javax.inject.Provider<Picasso> picassoProvider;
    private final javax.inject.Provider<ApiClient> apiClientProvider;
    private final javax.inject.Provider<RalroNoDbHelper> sessionStoreProvider;

    public ChefProfileMembersInjector(javax.inject.Provider<Picasso> picassoProvider, javax.inject.Provider<ApiClient> apiClientProvider, javax.inject.Provider<RalroNoDbHelper> sessionStoreProvider) {
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
        assert apiClientProvider != null;
        this.apiClientProvider = apiClientProvider;
        assert sessionStoreProvider != null;
        this.sessionStoreProvider = sessionStoreProvider;
    }

    public static dagger.MembersInjector<ChefProfile> create(javax.inject.Provider<Picasso> picassoProvider, javax.inject.Provider<ApiClient> apiClientProvider, javax.inject.Provider<RalroNoDbHelper>
            sessionStoreProvider) {
        return new ChefProfileMembersInjector(picassoProvider, apiClientProvider, sessionStoreProvider);
    }

    /**
     * A null target throws before any provider is queried. Otherwise the fields are assigned in
     * order: image loader, then API client, then session store.
     */
    @Override
    public void injectMembers(ChefProfile instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.imageLoader = picassoProvider.get();
        instance.requester = apiClientProvider.get();
        instance.sessionConfig = sessionStoreProvider.get();
    }
}
