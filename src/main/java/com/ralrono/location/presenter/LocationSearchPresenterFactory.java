/*
 * Dagger factory that builds a LocationSearchPresenter from the provided view and then fills its
 * injected fields through the members injector. Each get() call makes a new presenter.
 */
package com.ralrono.location.presenter;

import com.ralrono.location.contract.LocationSearchContract;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class LocationSearchPresenterFactory implements Factory<LocationSearchPresenter> {
  private final MembersInjector<LocationSearchPresenter> membersInjector;
  private final Provider<LocationSearchContract.LocationSearchView> presenterProvider;

  public LocationSearchPresenterFactory(MembersInjector<LocationSearchPresenter> membersInjector, Provider<LocationSearchContract.LocationSearchView> presenterProvider) {
    // These null checks only run when Java assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public LocationSearchPresenter get() {
    // Construction comes first and injection second, so the injected fields are still null inside
    // the constructor.
    return MembersInjectors.injectMembers(membersInjector, new LocationSearchPresenter(presenterProvider.get()));
  }

  public static Factory<LocationSearchPresenter> create(MembersInjector<LocationSearchPresenter> membersInjector, Provider<LocationSearchContract.LocationSearchView> presenterProvider) {
    return new LocationSearchPresenterFactory(membersInjector, presenterProvider);
  }
}
