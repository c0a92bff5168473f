/*
 * Assigns a PaymentPresenter from a Dagger Provider into a PaymentFragment. injectMembers must run
 * before the fragment uses its presenter. Each call fetches from the provider, so whether
 * instances are shared depends on that provider's scope.
 */
package com.ralrono.payment.view;

import com.ralrono.payment.presenter.PaymentPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PaymentFragmentMembersInjector implements MembersInjector<PaymentFragment> {
  private final Provider<PaymentPresenter> presenterProvider;

  public PaymentFragmentMembersInjector(Provider<PaymentPresenter> presenterProvider) {
    // A Java assert, checked only when assertions are enabled at run time.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PaymentFragment> create(Provider<PaymentPresenter> presenterProvider) {
    return new PaymentFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PaymentFragment instance) {
    if (instance == null) {
      // A null target fails at once instead of being skipped.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
