/*
 * Assembles the product page's objects from an AppComponent and a ProductPageModule, then fills a
 * DishViewActivity's members when inject is called. The Builder requires both inputs before build,
 * and the constructor runs initialize once to wire providers in dependency order. Four adapters
 * pull Picasso, RalroNoDbHelper, ApiService and AppPreferences from the AppComponent and feed
 * DishMembersInjector. The module's view goes through a caching provider into PresenterFactory,
 * whose presenter provider then feeds DishViewMembersInjector. Every inject call on one component
 * reuses these same provider fields.
 */
package com.ralrono.productpage.injection;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.productpage.ProductPageContract;
import com.ralrono.productpage.presenter.DishMembersInjector;
import com.ralrono.productpage.presenter.PresenterFactory;
import com.ralrono.productpage.presenter.ProductPagePresenter;
import com.ralrono.productpage.view.DishViewActivity;
import com.ralrono.productpage.view.DishViewMembersInjector;
import com.ralrono.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

public final class DaggerProductPageComponent implements ProductPageComponent {
  private Provider<Picasso> picassoProvider;

  /**
   * Supplies the RalroNoDbHelper returned by AppComponent.analytics(); DishMembersInjector writes
   * it into the presenter's cartSession field.
   */
  private Provider<RalroNoDbHelper> configProvider;

  /**
   * Supplies the ApiService from AppComponent.apiService().
   */
  private Provider<ApiService> sessionProvider;

  /**
   * Supplies the AppPreferences from AppComponent.sessionManager().
   */
  private Provider<AppPreferences> utilsProvider;

  private MembersInjector<ProductPagePresenter> presenterMembersInjector;

  /**
   * Yields the ProductView held by the module, cached after the first get().
   */
  private Provider<ProductPageContract.ProductView> presenterProvider;

  private Provider<ProductPagePresenter> dishPresenterProvider;

  private MembersInjector<DishViewActivity> dishMembersInjector;

  private DaggerProductPageComponent(Builder builder) {
    // The assert only runs when assertions are enabled; build() has already rejected a missing
    // module or AppComponent.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each assignment uses fields set above it, so moving one earlier would hand a null provider to
   * a create method.
   */
  private void initialize(final Builder builder) {

    this.picassoProvider = new com_ralrono_injection_component_AppComponent_Picasso(
        builder.appComponent);

    this.configProvider = new com_ralrono_injection_component_AppComponent_Analytics(
        builder.appComponent);

    this.sessionProvider = new com_ralrono_injection_component_AppComponent_ApiService(
        builder.appComponent);

    this.utilsProvider = new com_ralrono_injection_component_AppComponent_SessionManager(
        builder.appComponent);

    this.presenterMembersInjector =
        DishMembersInjector.create(picassoProvider, configProvider, sessionProvider, utilsProvider);

    // DoubleCheck keeps the first get() result, so every presenter built by this component
    // receives the same ProductView instance.
    this.presenterProvider =
        dagger.internal.DoubleCheck.provider(ProductPageModuleFactory.create(builder.module));

    // Not wrapped in DoubleCheck, so each get() constructs and injects a new ProductPagePresenter.
    this.dishPresenterProvider =
        PresenterFactory.create(presenterMembersInjector, presenterProvider);

    this.dishMembersInjector =
        DishViewMembersInjector.create(dishPresenterProvider);
  }

  @Override
  public void inject(DishViewActivity dish) {
    // Reuses the providers built once in initialize, so activities injected by the same component
    // share the cached ProductView.
    dishMembersInjector.injectMembers(dish);
  }

  public static final class Builder {
    private ProductPageModule module;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * The module is checked first, so when both inputs are missing the IllegalStateException names
     * ProductPageModule's canonical name.
     */
    public ProductPageComponent build() {
      if (module == null) {
        throw new IllegalStateException(ProductPageModule.class.getCanonicalName()
            + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerProductPageComponent(this);
    }

    /**
     * Rejects null at once through checkNotNull, so build() sees null only when a setter was never
     * called; a second call replaces the earlier value.
     */
    public Builder productPageModule(ProductPageModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Calls appComponent.apiService() on every get() without caching; a null result fails in
   * checkNotNull with the given message.
   */
  private static class com_ralrono_injection_component_AppComponent_ApiService implements Provider<ApiService> {
    private final AppComponent appComponent;

    com_ralrono_injection_component_AppComponent_ApiService(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiService get() {
      return Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same uncached pass-through as above, for picasso().
   */
  private static class com_ralrono_injection_component_AppComponent_Picasso implements Provider<Picasso> {
    private final AppComponent appComponent;

    com_ralrono_injection_component_AppComponent_Picasso(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Picasso get() {
      return Preconditions.checkNotNull(appComponent.picasso(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_ralrono_injection_component_AppComponent_Analytics implements Provider<RalroNoDbHelper> {
    private final AppComponent appComponent;

    com_ralrono_injection_component_AppComponent_Analytics(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public RalroNoDbHelper get() {
      return Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_ralrono_injection_component_AppComponent_SessionManager implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    com_ralrono_injection_component_AppComponent_SessionManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return Preconditions.checkNotNull(appComponent.sessionManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
