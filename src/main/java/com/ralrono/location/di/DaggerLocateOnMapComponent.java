/*
 * Builds the object graph for the locate-on-map screen. The Builder collects a LocateOnMapModule
 * and an AppComponent, initialize wires providers for the Google API client, preferences, API
 * service and database helper, and inject hands a LocationPresenter to the activity. The module's
 * client and view are wrapped in DoubleCheck, so each is read once per component, while the
 * AppComponent-backed providers call the app component on every get. The presenter provider builds
 * a new presenter per get, constructing it with the view and then filling its fields through the
 * members injector.
 */
package com.ralrono.location.di;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.location.contract.LocationContract;
import com.ralrono.location.presenter.LocationPresenter;
import com.ralrono.location.presenter.LocationPresenterInjectorFactory;
import com.ralrono.location.presenter.LocationPresenterMembersInjector;
import com.ralrono.location.view.LocateOnMapActivity;
import com.ralrono.location.view.LocateOnMapActivityMembersInjector;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLocateOnMapComponent implements LocateOnMapComponent {
  private Provider<GoogleApiClient> apiClientProvider;

  private Provider<AppPreferences> settingsProvider;

  private Provider<ApiService> serviceProvider;

  private Provider<RalroNoDbHelper> configProvider;

  private MembersInjector<LocationPresenter> presenterInjector;

  private Provider<LocationContract.LocationView> viewProvider;

  private Provider<LocationPresenter> presenterProvider;

  private MembersInjector<LocateOnMapActivity> activityInjector;

  private DaggerLocateOnMapComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is assigned before any provider that takes it as an argument, so
   * client, settings, service and config come before presenterInjector, and presenterInjector and
   * viewProvider come before presenterProvider.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck keeps the first client returned by the module, so every presenter built by this
    // component gets that same client.
    this.apiClientProvider = dagger.internal.DoubleCheck.provider(GoogleApiClientFactory.create(builder.module));

    this.settingsProvider = new UtilsProvider(builder.appComponent);

    this.serviceProvider = new ServiceProvider(builder.appComponent);

    this.configProvider = new ConfigProvider(builder.appComponent);

    this.presenterInjector =
        LocationPresenterMembersInjector.create(
            apiClientProvider, settingsProvider, serviceProvider, configProvider);

    this.viewProvider = dagger.internal.DoubleCheck.provider(LocateOnMapViewFactory.create(builder.module));

    this.presenterProvider =
        LocationPresenterInjectorFactory.create(presenterInjector, viewProvider);

    // The activity injector is the last link, taking presenterProvider, so every other provider
    // must already be set here.
    this.activityInjector = LocateOnMapActivityMembersInjector.create(presenterProvider);
  }

  /**
   * Delegates to the activity injector built in initialize; a component exists only through
   * Builder.build, so initialize has always run first.
   */
  @Override
  public void inject(LocateOnMapActivity locateOnMapActivity) {
    activityInjector.injectMembers(locateOnMapActivity);
  }

  public static final class Builder {
    private AppComponent appComponent;

    private LocateOnMapModule module;

    private Builder() {}

    /**
     * Both dependencies are required and the module is checked first, so a builder missing both
     * reports the module. The setters already reject null, so these checks only catch a setter
     * that was never called.
     */
    public LocateOnMapComponent build() {
      if (module == null) {
        throw new IllegalStateException(LocateOnMapModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLocateOnMapComponent(this);
    }

    public Builder setModule(LocateOnMapModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Supplies AppPreferences from appComponent.sessionManager() on each get; a null result throws
   * with the given message instead of being injected.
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
   * Supplies ApiService from appComponent.apiService() on each get; a null result throws instead
   * of being injected.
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
}
