/*
 * Turns SelectTimeSlotModule.getView() into a Factory. get() delegates to provideView(), which
 * returns the module's view or throws NullPointerException with the fixed message if it is null.
 * DaggerSelectTimeSlotComponent builds one through create() before wrapping it in DoubleCheck.
 */
package com.ralrono.cart.di;

import com.ralrono.cart.presentation.PaymentSummaryContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SelectTimeSlotModule_ProvideViewFactory implements Factory {
  private final SelectTimeSlotModule module;

  public SelectTimeSlotModule_ProvideViewFactory(SelectTimeSlotModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PaymentSummaryContract.PaymentSummaryView get() {
    return provideView();
  }

  public PaymentSummaryContract.PaymentSummaryView provideView() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PaymentSummaryContract.PaymentSummaryView> create(SelectTimeSlotModule module) {
    return new SelectTimeSlotModule_ProvideViewFactory(module);
  }
}
