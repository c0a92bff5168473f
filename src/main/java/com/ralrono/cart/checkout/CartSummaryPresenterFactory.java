/*
 * Dagger factory for CartSummaryPresenter: get() builds the presenter from a CheckoutView supplied
 * by viewProvider, then hands it to membersInjector so its fields are filled before it is
 * returned.
 */
package com.ralrono.cart.checkout;

import com.ralrono.cart.presentation.CheckoutContract;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class CartSummaryPresenterFactory implements Factory<CartSummaryPresenter> {
  private final MembersInjector<CartSummaryPresenter> membersInjector;

  private final Provider<CheckoutContract.CheckoutView> viewProvider;

  public CartSummaryPresenterFactory(
      MembersInjector<CartSummaryPresenter> membersInjector,
      Provider<CheckoutContract.CheckoutView> viewProvider) {
    // These asserts only run when the JVM has assertions enabled, so in normal runs a null
    // argument is stored unchecked.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public CartSummaryPresenter get() {
    // Injection happens after the constructor returns, so the presenter cannot rely on its
    // injected fields while it is being constructed.
    return MembersInjectors.injectMembers(membersInjector, new CartSummaryPresenter(viewProvider.get()));
  }

  public static Factory<CartSummaryPresenter> create(
      MembersInjector<CartSummaryPresenter> membersInjector,
      Provider<CheckoutContract.CheckoutView> viewProvider) {
    return new CartSummaryPresenterFactory(membersInjector, viewProvider);
  }
}
