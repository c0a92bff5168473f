/*
 * Creates LocationPresenter instances for the component. Each get constructs a new presenter with
 * the view from the view provider, then runs the members injector to fill its client, settings,
 * API and database fields before returning it.
 */
package com.ralrono.location.presenter;

import com.ralrono.location.contract.LocationContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class LocationPresenterInjectorFactory implements Factory<LocationPresenter> {
  private final MembersInjector<LocationPresenter> presenterInjector;

  private final Provider<LocationContract.LocationView> view;

  public LocationPresenterInjectorFactory(
      MembersInjector<LocationPresenter> presenterInjector, Provider<LocationContract.LocationView> view) {
    assert presenterInjector != null;
    this.presenterInjector = presenterInjector;
    assert view != null;
    this.view = view;
  }

  @Override
  public LocationPresenter get() {
    return createPresenter();
  }

  /**
   * The view is read through its provider (cached by DoubleCheck in the component) and passed to
   * the constructor. injectMembers then fills the injected fields and returns the same instance,
   * so callers never see a presenter without its fields.
   */
  public LocationPresenter createPresenter() {
    return MembersInjectors.injectMembers(presenterInjector, new LocationPresenter(view.get()));
  }

  public static Factory<LocationPresenter> create(
      MembersInjector<LocationPresenter> presenterInjector, Provider<LocationContract.LocationView> view) {
    return new LocationPresenterInjectorFactory(presenterInjector, view);
  }
}
