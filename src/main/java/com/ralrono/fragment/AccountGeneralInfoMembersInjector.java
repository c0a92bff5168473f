/*
 * Injects the API client into an AccountGeneralInfo fragment. The provider is stored once, through
 * the constructor or the static create factory, and each injectMembers call takes a value from it
 * and assigns it to the instance's requester field. A null target is rejected with a
 * NullPointerException.
 */
package com.ralrono.fragment;

import com.ralrono.utils.ApiClient;

public final class AccountGeneralInfoMembersInjector implements dagger.MembersInjector<AccountGeneralInfo> {
    private final javax.inject.Provider<ApiClient> apiClientProvider;

    public AccountGeneralInfoMembersInjector(javax.inject.Provider<ApiClient> apiClientProvider) {
        // Java assertions only run when enabled, so with them off a null provider is stored and
        // the failure shows up later, at get.
        assert apiClientProvider != null;
        this.apiClientProvider = apiClientProvider;
    }

    public static dagger.MembersInjector<AccountGeneralInfo> create(javax.inject.Provider<ApiClient> apiClientProvider) {
        return new AccountGeneralInfoMembersInjector(apiClientProvider);
    }

    @Override
    public void injectMembers(AccountGeneralInfo instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.requester = apiClientProvider.get();
    }
}
