/*
 * Sets SignUpFragment's presenter field from the provider on each injectMembers call and refuses a
 * null fragment with NullPointerException. create is a static factory over the constructor.
 */
package com.ralrono.login.view;

import com.ralrono.login.presenter.SignUpPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SignUpFragmentMembersInjector implements MembersInjector<SignUpFragment> {
  private final Provider<SignUpPresenter> presenterProvider;

  public SignUpFragmentMembersInjector(Provider<SignUpPresenter> presenterProvider) {
    // Checked only when assertions are enabled; otherwise a null provider shows up as an exception
    // on the first get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SignUpFragment> create(
      Provider<SignUpPresenter> presenterProvider) {
    return new SignUpFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SignUpFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
