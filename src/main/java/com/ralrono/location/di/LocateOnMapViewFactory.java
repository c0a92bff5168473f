/*
 * Adapts LocateOnMapModule.getView() to Dagger's Factory interface. Each get reads the module
 * again and throws with the given message when the view is null; the component wraps this factory
 * in DoubleCheck so the view is read only once.
 */
package com.ralrono.location.di;

import com.ralrono.location.contract.LocationContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocateOnMapViewFactory implements Factory<LocationContract.LocationView> {
  private final LocateOnMapModule module;

  public LocateOnMapViewFactory(LocateOnMapModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationContract.LocationView get() {
    return provide();
  }

  public LocationContract.LocationView provide() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationContract.LocationView> create(LocateOnMapModule module) {
    return new LocateOnMapViewFactory(module);
  }
}
