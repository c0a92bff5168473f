/*
 * Exposes CheckoutViewModule.getView() as a Factory. get() calls provideView(), which returns the
 * module's view or throws NullPointerException when it is null. DaggerCheckoutComponent obtains
 * one through create() and caches it with DoubleCheck.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.presentation.CheckoutContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CheckoutViewModule_ProvideViewFactory implements Factory {
  private final CheckoutViewModule module;

  public CheckoutViewModule_ProvideViewFactory(CheckoutViewModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CheckoutContract.CheckoutView get() {
    return provideView();
  }

  public CheckoutContract.CheckoutView provideView() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CheckoutContract.CheckoutView> create(CheckoutViewModule module) {
    return new CheckoutViewModule_ProvideViewFactory(module);
  }
}
