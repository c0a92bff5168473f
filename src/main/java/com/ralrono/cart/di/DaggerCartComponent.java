/*
 * Wires and holds the providers that inject a Carts instance. Builder collects a CartViewModule
 * and an AppComponent, and build() refuses to run if either is missing. The constructor runs
 * initialize once to chain them: three AppComponent wrappers feed a CartPresenter members
 * injector. That injector and a cached view provider feed CartPresenterFactory, whose provider
 * feeds the Carts members injector. inject() only forwards to that last injector, so all wiring is
 * done before the first call.
 */
package com.ralrono.cart.di;

import com.ralrono.api.ApiService;
import com.ralrono.cart.checkout.CartPresenter;
import com.ralrono.cart.checkout.CartPresenterFactory;
import com.ralrono.cart.checkout.CartPresenterMembersInjector;
import com.ralrono.cart.presentation.CartContract;
import com.ralrono.cart.view.Carts;
import com.ralrono.cart.view.CartsMembersInjector;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

public final class DaggerCartComponent implements CartComponent {
  /**
   * Despite the name, this is a MembersInjector, not a Provider. It is handed to
   * CartPresenterFactory together with the view provider.
   */
  private MembersInjector<CartPresenter> cartDataSourceProvider;

  private Provider<CartContract.CartView> provideViewProvider;

  private Provider<CartPresenter> provideCartPresenterProvider;

  private MembersInjector<Carts> cartsMembersInjector;

  /**
   * Reached only from Builder.build(), which has already checked both inputs. The assert runs only
   * when assertions are enabled.
   */
  private DaggerCartComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // These wrappers call AppComponent on every get(), so nothing is cached here. Arguments go in
    // the order ApiService, RalroNoDbHelper, AppPreferences.
    this.cartDataSourceProvider =
        CartPresenterMembersInjector.create(
            new ApiServiceProvider(builder.appComponent),
            new DbHelperProvider(builder.appComponent),
            new AppPreferencesProvider(builder.appComponent));
    // DoubleCheck calls the factory once, stores the view and returns that same instance on later
    // get() calls, even across threads.
    this.provideViewProvider =
        dagger.internal.DoubleCheck.provider(CartViewModule_ProvideViewFactory.create(builder.cartViewModule));
    // Set after both of its inputs. Each step here reads fields assigned above it, so moving one
    // up would pass null. This provider is not wrapped in DoubleCheck, so no caching is added at
    // this level.
    this.provideCartPresenterProvider =
        CartPresenterFactory.create(cartDataSourceProvider, provideViewProvider);
    this.cartsMembersInjector =
        CartsMembersInjector.create(provideCartPresenterProvider);
  }

  @Override
  public void inject(Carts cartActivity) {
    // Several Carts instances may be injected through one component, and they share its one cached
    // view provider.
    cartsMembersInjector.injectMembers(cartActivity);
  }

  public static final class Builder {
    private CartViewModule cartViewModule;

    private AppComponent appComponent;

    private Builder() {  
    }

    /**
     * Checks the module before the AppComponent. With both missing, the message names
     * CartViewModule, as in "com.ralrono.cart.di.CartViewModule must be set".
     */
    public CartComponent build() {
      if (cartViewModule == null) {
        throw new IllegalStateException(CartViewModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCartComponent(this);
    }

    /**
     * A null argument throws NullPointerException here, at the call, instead of later in build().
     */
    public Builder cartViewModule(CartViewModule cartViewModule) {
      this.cartViewModule = Preconditions.checkNotNull(cartViewModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * AppPreferences is taken from appComponent.sessionManager(). A null result throws
   * NullPointerException with the message below.
   */
  private static class AppPreferencesProvider implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    AppPreferencesProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return provide();
    }

    public AppPreferences provide() {
      return Preconditions.checkNotNull(appComponent.sessionManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * RalroNoDbHelper comes from appComponent.analytics(). A null result throws
   * NullPointerException.
   */
  private static class DbHelperProvider implements Provider<RalroNoDbHelper> {
    private final AppComponent appComponent;

    DbHelperProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public RalroNoDbHelper get() {
      return provide();
    }

    public RalroNoDbHelper provide() {
      return Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Fetches ApiService from appComponent.apiService() on each call and rejects null the same way.
   */
  private static class ApiServiceProvider implements Provider<ApiService> {
    private final AppComponent appComponent;

    ApiServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiService get() {
      return provide();
    }

    public ApiService provide() {
      return Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
