/*
 * Adapts CartViewModule.getView() to a Factory. get() delegates to provideView(), which throws
 * NullPointerException if the module holds null. DaggerCartComponent calls create() and wraps the
 * result in DoubleCheck.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.presentation.CartContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CartViewModule_ProvideViewFactory implements Factory {
  private final CartViewModule module;

  public CartViewModule_ProvideViewFactory(CartViewModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CartContract.CartView get() {
    return provideView();
  }

  public CartContract.CartView provideView() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CartContract.CartView> create(CartViewModule module) {
    return new CartViewModule_ProvideViewFactory(module);
  }
}
