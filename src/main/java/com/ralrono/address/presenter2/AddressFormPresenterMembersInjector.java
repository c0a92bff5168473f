/*
 * Fills AddressFormPresenter's three protected dependency fields from Dagger providers. The
 * factory calls injectMembers right after constructing the presenter, before any lifecycle method
 * reads them.
 */
package com.ralrono.address.presenter2;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddressFormPresenterMembersInjector implements MembersInjector<AddressFormPresenter> {
    private final Provider<RalroNoDbHelper> locationStoreProvider;
    private final Provider<AppPreferences> prefsProvider;
    private final Provider<ApiService> apiServiceProvider;

    public AddressFormPresenterMembersInjector(Provider<RalroNoDbHelper> locationStoreProvider, Provider<AppPreferences> prefsProvider,
            Provider<ApiService> apiServiceProvider) {
        assert locationStoreProvider != null;
        this.locationStoreProvider = locationStoreProvider;
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
    }

    @Override public void injectMembers(AddressFormPresenter instance) {
        // An explicit check, since the constructor's asserts may be disabled; a null instance gets
        // a clear message instead of failing at the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider is asked at injection time. Whether instances are shared across presenters
        // depends on the providers' bindings.
        instance.locationStore = locationStoreProvider.get();
        instance.prefs = prefsProvider.get();
        instance.apiService = apiServiceProvider.get();
    }

    public static MembersInjector<AddressFormPresenter> create(Provider<RalroNoDbHelper> locationStoreProvider, Provider<AppPreferences> prefsProvider,
            Provider<ApiService> apiServiceProvider) {
        return new AddressFormPresenterMembersInjector(locationStoreProvider, prefsProvider, apiServiceProvider);
    }
}
