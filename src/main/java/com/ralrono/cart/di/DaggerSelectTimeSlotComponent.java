/*
 * Wires the injection of a SelectTimeSlotFragment. A cached PaymentSummaryView provider from
 * SelectTimeSlotModule feeds TimeSlotPresenterFactory, whose provider feeds the fragment's members
 * injector. Builder.build() requires both a module and an AppComponent before the constructor runs
 * initialize once. inject() then only forwards.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.checkout.TimeSlotPresenter;
import com.ralrono.cart.checkout.TimeSlotPresenterFactory;
import com.ralrono.cart.presentation.PaymentSummaryContract;
import com.ralrono.cart.view.SelectTimeSlotFragment;
import com.ralrono.cart.view.SelectTimeSlotFragmentMembersInjector;
import com.ralrono.injection.component.AppComponent;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

public final class DaggerSelectTimeSlotComponent implements SelectTimeSlotComponent {
  private Provider<PaymentSummaryContract.PaymentSummaryView> provideViewProvider;

  private Provider<TimeSlotPresenter>
      providePresenterProvider;

  private MembersInjector<SelectTimeSlotFragment> selectTimeSlotFragmentMembersInjector;

  private DaggerSelectTimeSlotComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // DoubleCheck keeps the first view the module returns and hands back that instance afterwards.
    this.provideViewProvider =
        dagger.internal.DoubleCheck.provider(SelectTimeSlotModule_ProvideViewFactory.create(builder.selectTimeSlotModule));
    // noOp() is a MembersInjector that does nothing, so the presenter receives no field injection
    // after TimeSlotPresenterFactory constructs it.
    this.providePresenterProvider =
        TimeSlotPresenterFactory.create(
            MembersInjectors.<TimeSlotPresenter>noOp(),
            provideViewProvider);
    // Must follow the presenter provider assignment, because it receives that provider.
    this.selectTimeSlotFragmentMembersInjector =
        SelectTimeSlotFragmentMembersInjector.create(providePresenterProvider);
  }

  @Override
  public void inject(SelectTimeSlotFragment selectTimeSlotFragment) {
    selectTimeSlotFragmentMembersInjector.injectMembers(selectTimeSlotFragment);
  }

  public static final class Builder {
    private SelectTimeSlotModule selectTimeSlotModule;

    private AppComponent appComponent;

    private Builder() {  
    }

    /**
     * Throws IllegalStateException naming the first missing input, checking the module before the
     * AppComponent.
     */
    public SelectTimeSlotComponent build() {
      if (selectTimeSlotModule == null) {
        throw new IllegalStateException(SelectTimeSlotModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSelectTimeSlotComponent(this);
    }

    /**
     * A null argument throws NullPointerException at this call, before build() is reached.
     */
    public Builder selectTimeSlotModule(SelectTimeSlotModule selectTimeSlotModule) {
      this.selectTimeSlotModule = Preconditions.checkNotNull(selectTimeSlotModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
