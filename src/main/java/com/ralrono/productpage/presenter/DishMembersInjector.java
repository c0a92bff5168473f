/*
 * Fills the four dependency fields of a ProductPagePresenter after the presenter has been
 * constructed. DaggerProductPageComponent builds this injector from its AppComponent adapters and
 * hands it to PresenterFactory, which runs it on each new presenter. Each injectMembers call takes
 * a fresh get() from every provider, so any caching belongs to the providers rather than to this
 * class.
 */
package com.ralrono.productpage.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class DishMembersInjector implements MembersInjector<ProductPagePresenter> {
  private final Provider<Picasso> picassoProvider;

  private final Provider<RalroNoDbHelper> configProvider;

  private final Provider<ApiService> sessionProvider;

  private final Provider<AppPreferences> utilsProvider;

  public DishMembersInjector(
      Provider<Picasso> picassoProvider,
      Provider<RalroNoDbHelper> configProvider,
      Provider<ApiService> sessionProvider,
      Provider<AppPreferences> utilsProvider) {
    // The asserts only run when assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException on the first injectMembers call.
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
  }

  public static MembersInjector<ProductPagePresenter> create(
      Provider<Picasso> picassoProvider,
      Provider<RalroNoDbHelper> configProvider,
      Provider<ApiService> sessionProvider,
      Provider<AppPreferences> utilsProvider) {
    return new DishMembersInjector(picassoProvider, configProvider, sessionProvider, utilsProvider);
  }

  @Override
  public void injectMembers(ProductPagePresenter instance) {
    // Fails with a clear message before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a provider's get() throws, the fields assigned before it stay set and the later ones stay
    // untouched.
    instance.picasso = picassoProvider.get();
    // The field named cartSession receives the RalroNoDbHelper from configProvider; keep each provider
    // paired with the field of its type when reordering.
    instance.cartSession = configProvider.get();
    instance.apiService = sessionProvider.get();
    instance.prefs = utilsProvider.get();
  }
}
