/*
 * Wires the address-list screen for injection. A Builder collects an AccountAddressInfoModule and
 * an AppComponent, then initialize links providers so that injecting an AccountAddressInfo
 * supplies an AddressListPresenter. That presenter is built around the module's view, and its
 * members are filled with the ApiService and AppPreferences taken from the AppComponent. Callers
 * set both dependencies, call build, and then call inject.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.AddressListContract;
import com.ralrono.address.presenter2.AddressListPresenter;
import com.ralrono.address.presenter2.AddressListPresenterFactory;
import com.ralrono.address.presenter2.AddressListPresenterMembersInjector;
import com.ralrono.address.view.AccountAddressInfo;
import com.ralrono.address.view.AccountAddressInfoMembersInjector;
import com.ralrono.api.ApiService;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class DaggerAccountAddressInfoComponent implements AccountAddressInfoComponent {
  private Provider<ApiService> trackerProvider;
  private Provider<AppPreferences> utilsProvider;
  private MembersInjector<AddressListPresenter> presenterInjector;
  private Provider<AddressListContract.View2> viewProvider;
  private Provider<AddressListPresenter> presenterProvider;
  private MembersInjector<AccountAddressInfo> infoInjector;

  private DaggerAccountAddressInfoComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is built from ones assigned above it, so this order has to hold. The presenter
   * injector needs the two AppComponent providers, and the presenter provider needs that injector
   * and the view provider.
   */
  private void initialize(final Builder builder) {
    this.trackerProvider = new TrackerProvider(builder.appComponent);
    this.utilsProvider = new UtilsProvider(builder.appComponent);
    this.presenterInjector =
        AddressListPresenterMembersInjector.create(trackerProvider, utilsProvider);
    // DoubleCheck keeps the first view returned, so every presenter this component creates shares
    // one view instance.
    this.viewProvider =
        DoubleCheck.provider(
            AccountAddressInfoModule_ProvideViewFactory.create(builder.accountAddressInfoModule));
    // The presenter provider is not wrapped in DoubleCheck here, unlike the view provider.
    this.presenterProvider =
        AddressListPresenterFactory.create(presenterInjector, viewProvider);
    this.infoInjector = AccountAddressInfoMembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(AccountAddressInfo info) {
    infoInjector.injectMembers(info);
  }

  public static final class Builder {
    private AccountAddressInfoModule accountAddressInfoModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Both dependencies are required: a missing one throws IllegalStateException naming the unset
     * type. The setters already reject null with a NullPointerException.
     */
    public AccountAddressInfoComponent build() {
      if (accountAddressInfoModule == null) {
        throw new IllegalStateException(AccountAddressInfoModule.class.getCanonicalName()
            + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerAccountAddressInfoComponent(this);
    }

    public Builder setModule(AccountAddressInfoModule accountAddressInfoModule) {
      this.accountAddressInfoModule =
          Preconditions.checkNotNull(accountAddressInfoModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Adapts the AppComponent's apiService accessor to a Provider. It asks the component again and
   * checks for null on every get, with no caching.
   */
  private static class TrackerProvider implements Provider<ApiService> {
    private final AppComponent component;

    TrackerProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public ApiService get() {
      return getTracker();
    }

    public ApiService getTracker() {
      return Preconditions.checkNotNull(
          component.apiService(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapts the AppComponent's sessionManager accessor to a Provider of AppPreferences, with the
   * same null check on every get and no caching.
   */
  private static class UtilsProvider implements Provider<AppPreferences> {
    private final AppComponent component;

    UtilsProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public AppPreferences get() {
      return getUtils();
    }

    public AppPreferences getUtils() {
      return Preconditions.checkNotNull(
          component.sessionManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
