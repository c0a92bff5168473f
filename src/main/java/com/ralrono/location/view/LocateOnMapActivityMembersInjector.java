/*
 * Dagger members injector that sets LocateOnMapActivity's presenter field from a Provider, taking
 * one presenter from it on each injectMembers call.
 */
package com.ralrono.location.view;

import com.ralrono.location.presenter.LocationPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class LocateOnMapActivityMembersInjector implements MembersInjector<LocateOnMapActivity> {
    private final Provider<LocationPresenter> presenterProvider;

    public LocateOnMapActivityMembersInjector(Provider<LocationPresenter> presenterProvider) {
        // The assert checks only when JVM assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<LocateOnMapActivity> create(Provider<LocationPresenter> presenterProvider) {
        return new LocateOnMapActivityMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(LocateOnMapActivity instance) {
        // A null activity is rejected before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = presenterProvider.get();
        }
    }
}
