/*
 * Dagger factory for TimeSlotPresenter: get() builds the presenter around a PaymentSummaryView
 * taken from viewProvider, then runs membersInjector on it before returning it.
 */
package com.ralrono.cart.checkout;

import com.ralrono.cart.presentation.PaymentSummaryContract;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class TimeSlotPresenterFactory implements Factory<TimeSlotPresenter> {
  private final MembersInjector<TimeSlotPresenter> membersInjector;

  private final Provider<PaymentSummaryContract.PaymentSummaryView> viewProvider;

  public TimeSlotPresenterFactory(
      MembersInjector<TimeSlotPresenter> membersInjector,
      Provider<PaymentSummaryContract.PaymentSummaryView> viewProvider) {
    // These asserts are active only when the JVM runs with assertions enabled; otherwise null
    // arguments are stored without a check.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public TimeSlotPresenter get() {
    // The constructor runs before membersInjector, so anything injected is not yet set while the
    // presenter is being constructed.
    return MembersInjectors.injectMembers(membersInjector, new TimeSlotPresenter(viewProvider.get()));
  }

  public static Factory<TimeSlotPresenter> create(
      MembersInjector<TimeSlotPresenter> membersInjector,
      Provider<PaymentSummaryContract.PaymentSummaryView> viewProvider) {
    return new TimeSlotPresenterFactory(membersInjector, viewProvider);
  }
}
