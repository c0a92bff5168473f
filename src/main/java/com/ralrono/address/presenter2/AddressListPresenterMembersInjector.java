/*
 * Fills AddressListPresenter's apiService and prefs fields from Dagger providers. The factory
 * calls it right after construction, so onCreate's first load can use both.
 */
package com.ralrono.address.presenter2;

import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddressListPresenterMembersInjector implements MembersInjector<AddressListPresenter> {
    private final Provider<ApiService> apiServiceProvider;
    private final Provider<AppPreferences> prefsProvider;

    public AddressListPresenterMembersInjector(Provider<ApiService> apiServiceProvider, Provider<AppPreferences> prefsProvider) {
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
    }

    @Override public void injectMembers(AddressListPresenter instance) {
        // An explicit check, since the constructor's asserts may be disabled; a null instance
        // fails here with a clear message.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiService = apiServiceProvider.get();
        instance.prefs = prefsProvider.get();
    }

    public static MembersInjector<AddressListPresenter> create(Provider<ApiService> apiServiceProvider, Provider<AppPreferences> prefsProvider) {
        return new AddressListPresenterMembersInjector(apiServiceProvider, prefsProvider);
    }
}
