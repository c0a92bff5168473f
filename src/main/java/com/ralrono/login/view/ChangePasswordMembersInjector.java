/*
 * Supplies a ChangePassword instance with its presenter. Each injectMembers call takes a value
 * from the provider held since construction and writes it into the instance's presenter field,
 * rejecting a null instance.
 */
package com.ralrono.login.view;

import com.ralrono.login.presenter.ChangePasswordPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChangePasswordMembersInjector implements MembersInjector<ChangePassword> {
  private final Provider<ChangePasswordPresenter> presenterProvider;

  public ChangePasswordMembersInjector(Provider<ChangePasswordPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChangePassword> create(
      Provider<ChangePasswordPresenter> presenterProvider) {
    return new ChangePasswordMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChangePassword instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The assignment writes the field directly, so the field must be reachable from this package.
    // Each call asks the provider again.
    instance.presenter = presenterProvider.get();
  }
}
