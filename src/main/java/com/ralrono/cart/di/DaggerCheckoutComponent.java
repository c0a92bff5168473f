/*
 * Wires the providers that inject a CheckoutFragment, mirroring the cart graph with
 * CartSummaryPresenter in place of CartPresenter. Builder takes a CheckoutViewModule and an
 * AppComponent, and build() rejects either one missing. initialize runs once in the constructor:
 * three AppComponent wrappers feed the presenter's members injector. That injector and a cached
 * CheckoutView provider feed CartSummaryPresenterFactory, and its provider feeds the fragment's
 * members injector. inject() just forwards, so the graph is fixed before any fragment is injected.
 */
package com.ralrono.cart.di;

import com.ralrono.api.ApiService;
import com.ralrono.cart.checkout.CartSummaryPresenter;
import com.ralrono.cart.checkout.CartSummaryPresenterFactory;
import com.ralrono.cart.checkout.CartSummaryPresenterMembersInjector;
import com.ralrono.cart.presentation.CheckoutContract;
import com.ralrono.cart.view.CheckoutFragment;
import com.ralrono.cart.view.CheckoutFragmentMembersInjector;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

public final class DaggerCheckoutComponent implements CheckoutComponent {
  /**
   * Holds a MembersInjector despite the Provider suffix. CartSummaryPresenterFactory receives it
   * together with the view provider.
   */
  private MembersInjector<CartSummaryPresenter>
      cartSummaryPresenterMembersInjectorProvider;

  private Provider<CheckoutContract.CheckoutView> provideViewProvider;

  private Provider<CartSummaryPresenter>
      providePresenterProvider;

  private MembersInjector<CheckoutFragment> checkoutFragmentMembersInjector;

  /**
   * Only Builder.build() calls this, after both null checks. The assert is checked only when
   * assertions are enabled.
   */
  private DaggerCheckoutComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Arguments go in the order AppPreferences, RalroNoDbHelper, ApiService, which differs from
    // the cart graph's order. Each wrapper calls AppComponent on every get().
    this.cartSummaryPresenterMembersInjectorProvider =
        CartSummaryPresenterMembersInjector.create(
            new UtilsProvider(builder.appComponent),
            new ServiceProvider(builder.appComponent),
            new PreferencesProvider(builder.appComponent));
    // DoubleCheck lets the module's view be fetched once and reused for every later get() on this
    // component.
    this.provideViewProvider =
        dagger.internal.DoubleCheck.provider(CheckoutViewModule_ProvideViewFactory.create(builder.checkoutViewModule));
    // Needs both fields above, and the fragment injector below needs this one, so the assignment
    // order is fixed.
    this.providePresenterProvider =
        CartSummaryPresenterFactory.create(cartSummaryPresenterMembersInjectorProvider, provideViewProvider);
    this.checkoutFragmentMembersInjector =
        CheckoutFragmentMembersInjector.create(providePresenterProvider);
  }

  @Override
  public void inject(CheckoutFragment checkoutFragment) {
    checkoutFragmentMembersInjector.injectMembers(checkoutFragment);
  }

  public static final class Builder {
    private CheckoutViewModule checkoutViewModule;

    private AppComponent appComponent;

    private Builder() {  
    }

    /**
     * The module is checked first, so with neither set, the IllegalStateException names
     * CheckoutViewModule.
     */
    public CheckoutComponent build() {
      if (checkoutViewModule == null) {
        throw new IllegalStateException(CheckoutViewModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCheckoutComponent(this);
    }

    /**
     * Rejects null at once with NullPointerException, so build() only ever sees a missing call,
     * never a null value.
     */
    public Builder checkoutViewModule(CheckoutViewModule checkoutViewModule) {
      this.checkoutViewModule = Preconditions.checkNotNull(checkoutViewModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Named Utils but supplies AppPreferences, read from appComponent.sessionManager() on each
   * get().
   */
  private static class UtilsProvider implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    UtilsProvider(AppComponent appComponent) {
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
   * Despite its name, this supplies RalroNoDbHelper, from appComponent.analytics().
   */
  private static class ServiceProvider implements Provider<RalroNoDbHelper> {
    private final AppComponent appComponent;

    ServiceProvider(AppComponent appComponent) {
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
   * Named Preferences but supplies ApiService from appComponent.apiService(). A null result throws
   * NullPointerException.
   */
  private static class PreferencesProvider implements Provider<ApiService> {
    private final AppComponent appComponent;

    PreferencesProvider(AppComponent appComponent) {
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
