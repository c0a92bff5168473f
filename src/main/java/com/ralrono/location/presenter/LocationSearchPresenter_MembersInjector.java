/*
 * Sets the four injected fields of a LocationSearchPresenter from Dagger providers, one provider
 * per field; LocationSearchPresenterFactory calls it right after constructing each presenter.
 */
package com.ralrono.location.presenter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class LocationSearchPresenter_MembersInjector implements MembersInjector<LocationSearchPresenter> {
  private final Provider<GoogleApiClient> googleApiClientProvider;
  private final Provider<AppPreferences> preferencesProvider;
  private final Provider<RalroNoDbHelper> appConfigProvider;
  private final Provider<ApiService> apiServiceProvider;

  public LocationSearchPresenter_MembersInjector(Provider<GoogleApiClient> googleApiClientProvider, Provider<AppPreferences> preferencesProvider, Provider<RalroNoDbHelper> appConfigProvider, Provider<ApiService> apiServiceProvider) {
    // Assertions only check for null providers when Java assertions are enabled; otherwise a null
    // provider fails later, at the first injectMembers call.
    assert googleApiClientProvider != null;
    this.googleApiClientProvider = googleApiClientProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert appConfigProvider != null;
    this.appConfigProvider = appConfigProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<LocationSearchPresenter> create(Provider<GoogleApiClient> googleApiClientProvider, Provider<AppPreferences> preferencesProvider, Provider<RalroNoDbHelper> appConfigProvider, Provider<ApiService> apiServiceProvider) {
    return new LocationSearchPresenter_MembersInjector(googleApiClientProvider, preferencesProvider, appConfigProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(LocationSearchPresenter instance) {
    // A null instance fails at once with a clear message instead of partway through the field
    // assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks every provider again, so whether presenters share these objects depends on
    // how each provider is scoped.
    instance.googleApiClient = googleApiClientProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.appConfig = appConfigProvider.get();
    instance.apiService = apiServiceProvider.get();
  }
}
