/*
 * Wires the add-address screen for injection. A Builder takes an AddAddressModule and an
 * AppComponent, then initialize links providers so that injecting an AddAddress supplies an
 * AddressFormPresenter. That presenter is built around the module's view, and its members are
 * filled with a RalroNoDbHelper, AppPreferences and ApiService from the AppComponent. Callers set
 * both dependencies, call build, and then call inject.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.AddAddressContract;
import com.ralrono.address.presenter2.AddressFormPresenter;
import com.ralrono.address.presenter2.AddressFormPresenterFactory;
import com.ralrono.address.presenter2.AddressFormPresenterMembersInjector;
import com.ralrono.address.view.AddAddress;
import com.ralrono.address.view.AddAddressMembersInjector;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class DaggerAddAddressComponent implements AddAddressComponent {
  private Provider<RalroNoDbHelper> sessionProvider;
  private Provider<AppPreferences> utilsProvider;
  private Provider<ApiService> trackerProvider;
  private MembersInjector<AddressFormPresenter> presenterInjector;
  private Provider<AddAddressContract.View2> viewProvider;
  private Provider<AddressFormPresenter> presenterProvider;
  private MembersInjector<AddAddress> addAddressInjector;

  private DaggerAddAddressComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The three AppComponent providers are created first because the presenter injector takes them
   * as arguments. They are passed in session, utils, tracker order, which is the order
   * AddressFormPresenterMembersInjector.create receives them.
   */
  private void initialize(final Builder builder) {
    this.sessionProvider = new SessionProvider(builder.appComponent);
    this.utilsProvider = new UtilsProvider(builder.appComponent);
    this.trackerProvider = new TrackerProvider(builder.appComponent);
    this.presenterInjector =
        AddressFormPresenterMembersInjector.create(
            sessionProvider, utilsProvider, trackerProvider);
    // DoubleCheck keeps the first view returned, so all presenters from this component share one
    // view.
    this.viewProvider =
        DoubleCheck.provider(AddAddressModule_ProvideViewFactory.create(builder.addAddressModule));
    // Combines member injection with the cached view, so each presenter gets both its view and its
    // AppComponent dependencies.
    this.presenterProvider =
        AddressFormPresenterFactory.create(presenterInjector, viewProvider);
    this.addAddressInjector = AddAddressMembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(AddAddress address) {
    addAddressInjector.injectMembers(address);
  }

  public static final class Builder {
    private AddAddressModule addAddressModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Fails with IllegalStateException, naming the unset type, if the module or the AppComponent
     * was not set.
     */
    public AddAddressComponent build() {
      if (addAddressModule == null) {
        throw new IllegalStateException(AddAddressModule.class.getCanonicalName()
            + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerAddAddressComponent(this);
    }

    public Builder setModule(AddAddressModule addAddressModule) {
      this.addAddressModule = Preconditions.checkNotNull(addAddressModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Supplies the RalroNoDbHelper by reading the component's analytics accessor on every get,
   * rejecting null with a NullPointerException.
   */
  private static class SessionProvider implements Provider<RalroNoDbHelper> {
    private final AppComponent component;

    SessionProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public RalroNoDbHelper get() {
      return getSession();
    }

    public RalroNoDbHelper getSession() {
      return Preconditions.checkNotNull(
          component.analytics(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Supplies AppPreferences from the component's sessionManager on every get, rejecting null.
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

  /**
   * Supplies the ApiService from the component's apiService accessor on every get, rejecting null.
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
}
