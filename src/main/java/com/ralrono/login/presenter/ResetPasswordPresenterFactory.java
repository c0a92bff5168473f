/*
 * Creates ResetPasswordPresenter instances for Dagger: get() builds the presenter with the view
 * supplied by viewProvider, then passes it through the members injector, which fills the
 * apiService and userStorage fields the constructor leaves unset. A new presenter is constructed
 * on every get() call.
 */
package com.ralrono.login.presenter;

import com.ralrono.login.contract.UpdateForgotPasswordContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ResetPasswordPresenterFactory implements Factory<ResetPasswordPresenter> {
  private final MembersInjector<ResetPasswordPresenter> membersInjector;

  private final Provider<UpdateForgotPasswordContract.View2> viewProvider;

  public ResetPasswordPresenterFactory(
      MembersInjector<ResetPasswordPresenter> membersInjector,
      Provider<UpdateForgotPasswordContract.View2> viewProvider) {
    // These asserts are checked only when Java assertions are enabled; otherwise a null argument
    // is stored as is.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public ResetPasswordPresenter get() {
    return MembersInjectors.injectMembers(membersInjector, new ResetPasswordPresenter(viewProvider.get()));
  }

  public static Factory<ResetPasswordPresenter> create(
      MembersInjector<ResetPasswordPresenter> membersInjector,
      Provider<UpdateForgotPasswordContract.View2> viewProvider) {
    return new ResetPasswordPresenterFactory(membersInjector, viewProvider);
  }
}
