/*
 * Adapts LocationSearchModule.getView() to Dagger's Factory interface. Each get reads the module's
 * view and throws with the given message if it is null. The search component wraps this factory in
 * DoubleCheck, so within one component the view is read from the module only once.
 */
package com.ralrono.location.di;

import com.ralrono.location.contract.LocationSearchContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocationSearchViewFactory implements Factory<LocationSearchContract.LocationSearchView> {
  private final LocationSearchModule module;

  public LocationSearchViewFactory(LocationSearchModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationSearchContract.LocationSearchView get() {
    return provide();
  }

  public LocationSearchContract.LocationSearchView provide() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationSearchContract.LocationSearchView> create(LocationSearchModule module) {
    return new LocationSearchViewFactory(module);
  }
}
