/*
 * Injects UpdateForgotPassword's presenter with a ResetPasswordPresenter from the held provider on
 * each injectMembers call. A null fragment throws NullPointerException before the provider is
 * used, and create simply calls the constructor.
 */
package com.ralrono.login.view;

import com.ralrono.login.presenter.ResetPasswordPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UpdateForgotPasswordMembersInjector
    implements MembersInjector<UpdateForgotPassword> {
  private final Provider<ResetPasswordPresenter> presenterProvider;

  public UpdateForgotPasswordMembersInjector(
      Provider<ResetPasswordPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<UpdateForgotPassword> create(
      Provider<ResetPasswordPresenter> presenterProvider) {
    return new UpdateForgotPasswordMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(UpdateForgotPassword instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Overwrites any presenter already in the field with the provider's current value.
    instance.presenter = presenterProvider.get();
  }
}
