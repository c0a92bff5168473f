/*
 * Builds the object graph for the location search screen. The Builder collects a
 * LocationSearchModule and an AppComponent, initialize wires providers for the Google API client,
 * preferences, database helper and API service, and inject passes both an ApiClient and a
 * LocationSearchPresenter into the activity. The module's client and view are wrapped in
 * DoubleCheck and read once per component; the AppComponent-backed providers look up their value
 * again on every get. Presenters are built by LocationSearchPresenterFactory from the view
 * provider and the members injector.
 */
package com.ralrono.location.di;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.location.contract.LocationSearchContract;
import com.ralrono.location.presenter.LocationSearchPresenter;
import com.ralrono.location.presenter.LocationSearchPresenterFactory;
import com.ralrono.location.presenter.LocationSearchPresenter_MembersInjector;
import com.ralrono.location.view.LocationSearchActivity;
import com.ralrono.location.view.LocationSearchActivityMembersInjector;
import com.ralrono.api.ApiService;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLocationSearchComponent implements LocationSearchComponent {
  private Provider<ApiClient> helperProvider;

  private Provider<GoogleApiClient> apiClientProvider;

  private Provider<AppPreferences> settingsProvider;

  private Provider<RalroNoDbHelper> configProvider;

  private Provider<ApiService> serviceProvider;

  private MembersInjector<LocationSearchPresenter> presenterInjector;

  private Provider<LocationSearchContract.LocationSearchView> viewProvider;

  private Provider<LocationSearchPresenter> presenterProvider;

  private MembersInjector<LocationSearchActivity> activityInjector;

  private DaggerLocationSearchComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is assigned before any provider that takes it, ending with activityInjector,
   * which needs both helperProvider and presenterProvider.
   */
  private void initialize(final Builder builder) {

    // The activity's ApiClient comes from appComponent.preferenceManager(), fetched again on each
    // get.
    this.helperProvider = new HelperProvider(builder.appComponent);

    // DoubleCheck keeps the first client the module returns, so all presenters from this component
    // get that same client.
    this.apiClientProvider = dagger.internal.DoubleCheck.provider(SearchApiClientFactory.create(builder.module));

    this.settingsProvider = new UtilsProvider(builder.appComponent);

    this.configProvider = new ConfigProvider(builder.appComponent);

    this.serviceProvider = new ServiceProvider(builder.appComponent);

    // Arguments go in the order client, settings, config, service, which differs from the
    // locate-on-map injector, where service comes before config.
    this.presenterInjector =
        LocationSearchPresenter_MembersInjector.create(
            apiClientProvider, settingsProvider, configProvider, serviceProvider);

    // The view is read once from the module and cached for the life of this component.
    this.viewProvider = dagger.internal.DoubleCheck.provider(LocationSearchViewFactory.create(builder.module));

    this.presenterProvider =
        LocationSearchPresenterFactory.create(presenterInjector, viewProvider);

    // Unlike the locate-on-map activity, this activity receives a helper provider in addition to
    // the presenter provider.
    this.activityInjector = LocationSearchActivityMembersInjector.create(helperProvider, presenterProvider);
  }

  /**
   * Delegates to the activity injector built in initialize; only Builder.build creates a
   * component, so initialize has always run.
   */
  @Override
  public void inject(LocationSearchActivity locationSearchActivity) {
    activityInjector.injectMembers(locationSearchActivity);
  }

  public static final class Builder {
    private AppComponent appComponent;

    private LocationSearchModule module;

    private Builder() {}

    /**
     * The module is checked before appComponent, so a builder missing both reports the module;
     * null arguments are already refused by the setters.
     */
    public LocationSearchComponent build() {
      if (module == null) {
        throw new IllegalStateException(LocationSearchModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLocationSearchComponent(this);
    }

    public Builder setModule(LocationSearchModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Supplies an ApiClient taken from appComponent.preferenceManager() on each get; a null result
   * throws instead of being injected.
   */
  private static class HelperProvider implements Provider<ApiClient> {
    private final AppComponent appComponent;

    HelperProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiClient get() {
      return Preconditions.checkNotNull(
          appComponent.preferenceManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Supplies AppPreferences from appComponent.sessionManager() on each get, refusing a null
   * result.
   */
  private static class UtilsProvider implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    UtilsProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return Preconditions.checkNotNull(
          appComponent.sessionManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Takes its RalroNoDbHelper from appComponent.analytics(), looked up again on every get.
   */
  private static class ConfigProvider implements Provider<RalroNoDbHelper> {
    private final AppComponent appComponent;

    ConfigProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public RalroNoDbHelper get() {
      return Preconditions.checkNotNull(
          appComponent.analytics(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Supplies ApiService from appComponent.apiService() on each get, refusing a null result.
   */
  private static class ServiceProvider implements Provider<ApiService> {
    private final AppComponent appComponent;

    ServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiService get() {
      return Preconditions.checkNotNull(
          appComponent.apiService(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
