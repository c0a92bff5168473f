/*
 * Fills the apiManager field of a FreeMeal with the ApiClient from the stored provider; create is
 * a static shortcut for the constructor.
 */
package com.ralrono.fragment;

import com.ralrono.utils.ApiClient;

public final class FreeMealFactory implements dagger.MembersInjector<FreeMeal> {
    private final javax.inject.Provider<ApiClient> utilsProvider;

    public FreeMealFactory(javax.inject.Provider<ApiClient> provider) {
        assert provider != null;
        this.utilsProvider = provider;
    }

    @Override
    public void injectMembers(FreeMeal freeMeal) {
        if (freeMeal == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // get runs on every call, so injecting twice queries the provider twice.
            freeMeal.apiManager = utilsProvider.get();
        }
    }

    public static dagger.MembersInjector<FreeMeal> create(javax.inject.Provider<ApiClient> provider) {
        return new FreeMealFactory(provider);
    }
}
