/*
 * Fills SplashPresenter's injected fields from three providers. injectMembers delegates to
 * injectFields, which rejects a null target and then assigns preferences, api and database, each
 * from a fresh get() on its provider.
 */
package com.ralrono.splashscreen.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashPresenterMembersInjector implements MembersInjector<SplashPresenter> {
  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<RalroNoDbHelper> databaseProvider;

  public SplashPresenterMembersInjector(
      Provider<AppPreferences> preferencesProvider,
      Provider<ApiService> apiProvider,
      Provider<RalroNoDbHelper> databaseProvider) {
    // The asserts run only with JVM assertions on; without them a null provider fails later,
    // inside injectFields.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public void injectMembers(SplashPresenter instance) {
    injectFields(instance);
  }

  public static MembersInjector<SplashPresenter> create(
      Provider<AppPreferences> preferencesProvider,
      Provider<ApiService> apiProvider,
      Provider<RalroNoDbHelper> databaseProvider) {
    return new SplashPresenterMembersInjector(preferencesProvider, apiProvider, databaseProvider);
  }

  /**
   * Writing the protected fields directly needs this class to be in the presenter's package.
   * Whether instances are shared depends on what each provider returns.
   */
  public void injectFields(SplashPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences = preferencesProvider.get();
    instance.api = apiProvider.get();
    instance.database = databaseProvider.get();
  }
}
