/*
 * Fills a LogInFragment's presenter field from the provider it was created with. create is only a
 * static shortcut to the constructor, and injectMembers throws NullPointerException for a null
 * fragment before touching the provider.
 */
package com.ralrono.login.view;

import com.ralrono.login.presenter.LoginPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LogInFragmentMembersInjector implements MembersInjector<LogInFragment> {
  private final Provider<LoginPresenter> presenterProvider;

  public LogInFragmentMembersInjector(Provider<LoginPresenter> presenterProvider) {
    // The assert runs only when assertions are enabled; otherwise a null provider surfaces as an
    // exception on the first get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LogInFragment> create(Provider<LoginPresenter> presenterProvider) {
    return new LogInFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LogInFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
