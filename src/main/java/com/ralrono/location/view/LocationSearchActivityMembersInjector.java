/*
 * Dagger members injector that fills LocationSearchActivity's searchHelper and presenter fields,
 * each from its own Provider, on every injectMembers call.
 */
package com.ralrono.location.view;

import com.ralrono.location.presenter.LocationSearchPresenter;
import com.ralrono.utils.ApiClient;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class LocationSearchActivityMembersInjector implements MembersInjector<LocationSearchActivity> {
    private final Provider<ApiClient> helperProvider;
    private final Provider<LocationSearchPresenter> presenterProvider;

    public LocationSearchActivityMembersInjector(Provider<ApiClient> helperProvider, Provider<LocationSearchPresenter> presenterProvider) {
        // Both asserts check only when JVM assertions are enabled.
        assert helperProvider != null;
        this.helperProvider = helperProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<LocationSearchActivity> create(Provider<ApiClient> helperProvider, Provider<LocationSearchPresenter> presenterProvider) {
        return new LocationSearchActivityMembersInjector(helperProvider, presenterProvider);
    }

    @Override
    public void injectMembers(LocationSearchActivity instance) {
        // A null activity throws before either provider is called; otherwise the ApiClient is
        // assigned before the presenter.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.searchHelper = helperProvider.get();
            instance.presenter = presenterProvider.get();
        }
    }
}
