/*
 * Wires the address-selection fragment for injection. A Builder takes a SelectAddressModule and an
 * AppComponent, then initialize passes a cached view provider to SelectAddressPresenterFactory.
 * Injecting a SelectAddressFragment then hands it a presenter built around that view. Both setters
 * must be called before build.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.SelectAddressContract;
import com.ralrono.address.presenter2.SelectAddressPresenter;
import com.ralrono.address.presenter2.SelectAddressPresenterFactory;
import com.ralrono.address.view.SelectAddressFragment;
import com.ralrono.address.view.SelectAddressFragmentMembersInjector;
import com.ralrono.injection.component.AppComponent;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

public final class DaggerSelectAddressComponent implements SelectAddressComponent {
  private Provider<SelectAddressContract.View2> viewProvider;
  private Provider<SelectAddressPresenter> presenterProvider;
  private MembersInjector<SelectAddressFragment> fragmentInjector;

  private DaggerSelectAddressComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // DoubleCheck keeps the first view returned, so every presenter shares one view instance.
    this.viewProvider =
        DoubleCheck.provider(
            SelectAddressModule_ProvideViewFactory.create(builder.selectAddressModule));
    // The no-op members injector means the presenter gets no field injection after it is
    // constructed; the view is its only supplied dependency.
    this.presenterProvider =
        SelectAddressPresenterFactory.create(MembersInjectors.noOp(), viewProvider);
    this.fragmentInjector =
        SelectAddressFragmentMembersInjector.create(
            presenterProvider);
  }

  @Override
  public void inject(SelectAddressFragment fragment) {
    fragmentInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private SelectAddressModule selectAddressModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Fails with IllegalStateException, naming the unset type, if the module or the AppComponent
     * was not set.
     */
    public SelectAddressComponent build() {
      if (selectAddressModule == null) {
        throw new IllegalStateException(SelectAddressModule.class.getCanonicalName()
            + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerSelectAddressComponent(this);
    }

    public Builder setModule(SelectAddressModule selectAddressModule) {
      this.selectAddressModule = Preconditions.checkNotNull(selectAddressModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
