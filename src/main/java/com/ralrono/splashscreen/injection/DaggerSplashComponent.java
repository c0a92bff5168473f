/*
 * Assembles the splash-screen object graph by hand. A Builder collects a SplashModule and an
 * AppComponent, initialize turns them into providers, and inject hands MainActivity what it needs.
 * Three small providers pull shared services from the AppComponent, and
 * SplashPresenterMembersInjector combines them. The presenter factory then pairs that injector
 * with the cached view. Every provider is created once when the component is constructed, so later
 * inject calls only read fields.
 */
package com.ralrono.splashscreen.injection;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.splashscreen.contract.SplashContract;
import com.ralrono.splashscreen.presenter.SplashPresenter;
import com.ralrono.splashscreen.presenter.SplashPresenterFactory;
import com.ralrono.splashscreen.presenter.SplashPresenterMembersInjector;
import com.ralrono.splashscreen.view.MainActivity;
import com.ralrono.splashscreen.view.MainActivityMembersInjector;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerSplashComponent implements SplashComponent {
  /**
   * The first three providers call into the AppComponent on every get rather than storing a
   * result.
   */
  private Provider<AppPreferences> utilsProvider;
  private Provider<ApiService> sessionProvider;
  private Provider<RalroNoDbHelper> databaseHelperProvider;
  private MembersInjector<SplashPresenter> dataSourceProvider;
  private Provider<SplashContract.SplashView> viewProvider;
  private Provider<SplashPresenter> presenterProvider;
  private MembersInjector<MainActivity> mainActivityMembersInjector;

  /**
   * Reached only through Builder.build, which has already checked both inputs; the assert runs
   * only when JVM assertions are enabled.
   */
  private DaggerSplashComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each field is built from ones assigned above it, so moving a line ahead of its
   * inputs would pass null into the create calls.
   */
  private void initialize(final Builder builder) {

    this.utilsProvider = new UtilsProvider(builder.appComponent);

    this.sessionProvider = new SessionProvider(builder.appComponent);

    this.databaseHelperProvider = new DatabaseHelperProvider(builder.appComponent);

    // Passes the three service providers, in this order, to SplashPresenterMembersInjector.create;
    // the resulting injector feeds the presenter factory below.
    this.dataSourceProvider =
        SplashPresenterMembersInjector.create(utilsProvider, sessionProvider, databaseHelperProvider);

    // The view is cached so every consumer receives the same instance
    this.viewProvider = dagger.internal.DoubleCheck.provider(SplashModule_ProvideViewFactory.create(builder.splashModule));

    this.presenterProvider =
        SplashPresenterFactory.create(dataSourceProvider, viewProvider);

    // MainActivity's injector gets the presenter provider, so inject resolves the presenter
    // through the whole chain built above.
    this.mainActivityMembersInjector = MainActivityMembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(MainActivity activity) {
    mainActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private SplashModule splashModule;
    private AppComponent appComponent;

    private Builder() {}

    /**
     * Both setters must be called first; a missing one throws IllegalStateException carrying the
     * absent type's canonical name.
     */
    public SplashComponent build() {
      if (splashModule == null) {
        throw new IllegalStateException(SplashModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSplashComponent(this);
    }

    /**
     * Null is rejected here with NullPointerException, so build's null checks only catch a setter
     * that was never called.
     */
    public Builder setSplashModule(SplashModule splashModule) {
      this.splashModule = Preconditions.checkNotNull(splashModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Fetches the app component's sessionManager() on each get and returns it as AppPreferences; a
   * null result throws NullPointerException with the message below.
   */
  private static class UtilsProvider implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    UtilsProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return provideUtils();
    }

    public AppPreferences provideUtils() {
      return Preconditions.checkNotNull(appComponent.sessionManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same pattern for apiService(): queried on every get, with a null result rejected by
   * NullPointerException.
   */
  private static class SessionProvider implements Provider<ApiService> {
    private final AppComponent appComponent;

    SessionProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiService get() {
      return provideSession();
    }

    public ApiService provideSession() {
      return Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Hands out the app component's analytics() as RalroNoDbHelper on every get. A null result
   * throws NullPointerException.
   */
  private static class DatabaseHelperProvider implements Provider<RalroNoDbHelper> {
    private final AppComponent appComponent;

    DatabaseHelperProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public RalroNoDbHelper get() {
      return provideDatabaseHelper();
    }

    public RalroNoDbHelper provideDatabaseHelper() {
      return Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
