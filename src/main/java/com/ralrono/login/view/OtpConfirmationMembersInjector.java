/*
 * Injects OtpConfirmation's presenter field with the provider's value on each injectMembers call,
 * throwing NullPointerException for a null fragment. create just wraps the constructor.
 */
package com.ralrono.login.view;

import com.ralrono.login.presenter.OtpPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OtpConfirmationMembersInjector implements MembersInjector<OtpConfirmation> {
  private final Provider<OtpPresenter> presenterProvider;

  public OtpConfirmationMembersInjector(Provider<OtpPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<OtpConfirmation> create(Provider<OtpPresenter> presenterProvider) {
    return new OtpConfirmationMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(OtpConfirmation instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A new get runs on each call, so whether two injections share one presenter depends on the
    // provider.
    instance.presenter = presenterProvider.get();
  }
}
