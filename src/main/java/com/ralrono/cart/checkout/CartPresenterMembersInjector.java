/*
 * Assigns CartPresenter's three injected fields from their providers; CartPresenterFactory calls
 * injectMembers on each new presenter right after constructing it.
 */
package com.ralrono.cart.checkout;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class CartPresenterMembersInjector implements MembersInjector<CartPresenter> {
  private final Provider<ApiService> apiProvider;

  private final Provider<RalroNoDbHelper> storeProvider;

  private final Provider<AppPreferences> prefsProvider;

  public CartPresenterMembersInjector(
      Provider<ApiService> apiProvider,
      Provider<RalroNoDbHelper> storeProvider,
      Provider<AppPreferences> prefsProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails later, at
    // injection time.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<CartPresenter> create(
      Provider<ApiService> apiProvider,
      Provider<RalroNoDbHelper> storeProvider,
      Provider<AppPreferences> prefsProvider) {
    return new CartPresenterMembersInjector(apiProvider, storeProvider, prefsProvider);
  }

  @Override
  public void injectMembers(CartPresenter instance) {
    // A null instance fails at once with a clear message instead of failing at the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct field writes require cartApi, cartStore and prefs to stay non-private and reachable
    // from this package; every call fetches a fresh value from each provider.
    instance.cartApi = apiProvider.get();
    instance.cartStore = storeProvider.get();
    instance.prefs = prefsProvider.get();
  }
}
