/*
 * Fills the four dependency fields of a DailyMenuPresenter2 from Dagger providers: the API
 * provider fills apiService, the database helper provider fills cartStorage, the Picasso provider
 * fills picasso, and the AppPreferences provider fills preferences. ShopPresenterFactory calls
 * injectMembers right after construction.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShopPresenterMembersInjector implements MembersInjector<DailyMenuPresenter2> {

  private final Provider<ApiService> apiClientProvider;

  private final Provider<RalroNoDbHelper> sessionProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<AppPreferences> dateHelperProvider;

  /**
   * Unlike CategoryPresenterMembersInjector, the parameter order starts with the API provider, so
   * keep create and this constructor in step with that order.
   */
  public ShopPresenterMembersInjector(
      Provider<ApiService> apiClientProvider,
      Provider<RalroNoDbHelper> sessionProvider,
      Provider<Picasso> picassoProvider,
      Provider<AppPreferences> dateHelperProvider) {
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert dateHelperProvider != null;
    this.dateHelperProvider = dateHelperProvider;
  }

  public static MembersInjector<DailyMenuPresenter2> create(
      Provider<ApiService> apiClientProvider,
      Provider<RalroNoDbHelper> sessionProvider,
      Provider<Picasso> picassoProvider,
      Provider<AppPreferences> dateHelperProvider) {
    return new ShopPresenterMembersInjector(
        apiClientProvider, sessionProvider, picassoProvider, dateHelperProvider);
  }

  @Override
  public void injectMembers(DailyMenuPresenter2 instance) {
    // A null instance fails at once with a descriptive NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiClientProvider.get();
    instance.cartStorage = sessionProvider.get();
    instance.picasso = picassoProvider.get();
    instance.preferences = dateHelperProvider.get();
  }
}
