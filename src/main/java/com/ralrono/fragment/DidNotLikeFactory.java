/*
 * Injects a DidNotLikeAnything by setting its apiManager field to the ApiClient from the single
 * provider held here.
 */
package com.ralrono.fragment;

import com.ralrono.utils.ApiClient;

public final class DidNotLikeFactory implements dagger.MembersInjector<DidNotLikeAnything> {
    private final javax.inject.Provider<ApiClient> utilsProvider;

    public DidNotLikeFactory(javax.inject.Provider<ApiClient> provider) {
        assert provider != null;
        this.utilsProvider = provider;
    }

    @Override
    public void injectMembers(DidNotLikeAnything didNotLikeAnything) {
        // A null target is rejected before any provider is queried, so get is never called for it.
        if (didNotLikeAnything == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            didNotLikeAnything.apiManager = utilsProvider.get();
        }
    }

    public static dagger.MembersInjector<DidNotLikeAnything> create(javax.inject.Provider<ApiClient> provider) {
        return new DidNotLikeFactory(provider);
    }
}
