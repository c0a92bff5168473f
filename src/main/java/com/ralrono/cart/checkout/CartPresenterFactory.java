/*
 * Dagger factory for CartPresenter: get() takes a view from viewProvider, passes it to the
 * constructor, then lets membersInjector fill the injected fields before returning the presenter.
 */
package com.ralrono.cart.checkout;

import com.ralrono.cart.presentation.CartContract;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class CartPresenterFactory implements Factory<CartPresenter> {
  private final MembersInjector<CartPresenter> membersInjector;

  private final Provider<CartContract.CartView> viewProvider;

  public CartPresenterFactory(
      MembersInjector<CartPresenter> membersInjector, Provider<CartContract.CartView> viewProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise null arguments are
    // stored without a check.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public CartPresenter get() {
    // Construction comes before injection, so the presenter's constructor cannot use cartApi,
    // cartStore or prefs.
    return MembersInjectors.injectMembers(membersInjector, new CartPresenter(viewProvider.get()));
  }

  public static Factory<CartPresenter> create(
      MembersInjector<CartPresenter> membersInjector, Provider<CartContract.CartView> viewProvider) {
    return new CartPresenterFactory(membersInjector, viewProvider);
  }
}
