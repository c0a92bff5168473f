/*
 * Builds SplashPresenter for dependency injection. get() makes a presenter with the view from
 * presenterProvider, then runs the members injector so that preferences, api and database are set
 * before the presenter is returned. create is the static entry point that wraps both providers.
 */
package com.ralrono.splashscreen.presenter;

import com.ralrono.splashscreen.contract.SplashContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SplashPresenterFactory implements Factory<SplashPresenter> {
  private final MembersInjector<SplashPresenter> membersInjector;

  private final Provider<SplashContract.SplashView> presenterProvider;

  public SplashPresenterFactory(
      MembersInjector<SplashPresenter> membersInjector, Provider<SplashContract.SplashView> presenterProvider) {
    // These asserts check only when JVM assertions are enabled; otherwise a null is caught at its
    // first use.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SplashPresenter get() {
    // Each call builds a new presenter.
    return MembersInjectors.injectMembers(membersInjector, new SplashPresenter(presenterProvider.get()));
  }

  public static Factory<SplashPresenter> create(
      MembersInjector<SplashPresenter> membersInjector, Provider<SplashContract.SplashView> presenterProvider) {
    return new SplashPresenterFactory(membersInjector, presenterProvider);
  }
}
