/*
 * Supplies CartSummaryPresenter's three injected dependencies; CartSummaryPresenterFactory calls
 * injectMembers on each presenter immediately after its constructor runs.
 */
package com.ralrono.cart.checkout;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Writes prefs, dbHelper and apiService into CartSummaryPresenter. Those fields must stay reachable
 * from this package under these names.
 */
public final class CartSummaryPresenterMembersInjector implements MembersInjector<CartSummaryPresenter> {
  /**
   * Each provider is queried once per injectMembers call, so every presenter receives whatever its
   * provider returns at that moment.
   */
  private final Provider<AppPreferences> prefsProvider;

  private final Provider<RalroNoDbHelper> storeProvider;

  private final Provider<ApiService> apiProvider;

  public CartSummaryPresenterMembersInjector(
      Provider<AppPreferences> prefsProvider,
      Provider<RalroNoDbHelper> storeProvider,
      Provider<ApiService> apiProvider) {
    // Enforced only with assertions enabled; without them a null provider surfaces as an exception
    // during injectMembers.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<CartSummaryPresenter> create(
      Provider<AppPreferences> prefsProvider,
      Provider<RalroNoDbHelper> storeProvider,
      Provider<ApiService> apiProvider) {
    return new CartSummaryPresenterMembersInjector(prefsProvider, storeProvider, apiProvider);
  }

  @Override
  public void injectMembers(CartSummaryPresenter instance) {
    // Rejects a null presenter before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    // The provider names differ from the fields they fill: storeProvider feeds dbHelper and
    // apiProvider feeds apiService.
    instance.dbHelper = storeProvider.get();
    instance.apiService = apiProvider.get();
  }
}
