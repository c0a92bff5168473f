/*
 * Produces an injected ProductPagePresenter on every get(). It first constructs one with the
 * ProductView from presenterProvider, then runs the members injector over it.
 * DaggerProductPageComponent passes in a DoubleCheck-wrapped view provider and
 * DishMembersInjector, so all presenters share one view but each gets its fields set anew.
 */
package com.ralrono.productpage.presenter;

import com.ralrono.productpage.ProductPageContract;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PresenterFactory implements Factory<ProductPagePresenter> {
  private final MembersInjector<ProductPagePresenter> presenterMembersInjector;
  private final Provider<ProductPageContract.ProductView> presenterProvider;

  public PresenterFactory(
      MembersInjector<ProductPagePresenter> presenterMembersInjector,
      Provider<ProductPageContract.ProductView> presenterProvider) {
    assert presenterMembersInjector != null;
    this.presenterMembersInjector = presenterMembersInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public ProductPagePresenter get() {
    // The constructor argument is resolved before field injection. MembersInjectors.injectMembers
    // returns the same instance it injected, so callers receive the presenter only after its four
    // fields are filled.
    return MembersInjectors.injectMembers(
        presenterMembersInjector, new ProductPagePresenter(presenterProvider.get()));
  }

  public static Factory<ProductPagePresenter> create(
      MembersInjector<ProductPagePresenter> presenterMembersInjector,
      Provider<ProductPageContract.ProductView> presenterProvider) {
    return new PresenterFactory(presenterMembersInjector, presenterProvider);
  }
}
