/*
 * Sets PartyOrderForm's apiClient field from the ApiClient provider each time injectMembers runs;
 * create builds the injector from that one provider.
 */
package com.ralrono.fragment;

import com.ralrono.utils.ApiClient;

public final class PartyOrderFormFactory implements dagger.MembersInjector<PartyOrderForm> {
    private final javax.inject.Provider<ApiClient> utilsProvider;

    public PartyOrderFormFactory(javax.inject.Provider<ApiClient> provider) {
        assert provider != null;
        this.utilsProvider = provider;
    }

    @Override
    public void injectMembers(PartyOrderForm partyOrderForm) {
        // A null form throws before the provider is read, so nothing is left partly set.
        if (partyOrderForm == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            partyOrderForm.apiClient = utilsProvider.get();
        }
    }

    public static dagger.MembersInjector<PartyOrderForm> create(javax.inject.Provider<ApiClient> provider) {
        return new PartyOrderFormFactory(provider);
    }
}
