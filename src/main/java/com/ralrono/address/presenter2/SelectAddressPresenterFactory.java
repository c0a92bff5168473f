/*
 * Dagger-style factory that creates a SelectAddressPresenter for the view supplied by a provider
 * and then runs a members injector on it. Each get() call builds a new presenter.
 */
package com.ralrono.address.presenter2;

import com.ralrono.address.presenter.SelectAddressContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class SelectAddressPresenterFactory implements Factory {
  private final MembersInjector<SelectAddressPresenter> presenterProvider;
  private final Provider<SelectAddressContract.View2> viewProvider;

  public SelectAddressPresenterFactory(MembersInjector<SelectAddressPresenter> paramAMembersInjector,
      Provider<SelectAddressContract.View2> paramProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise null arguments are
    // stored as given.
    assert paramAMembersInjector != null;
    this.presenterProvider = paramAMembersInjector;
    assert paramProvider != null;
    this.viewProvider = paramProvider;
  }

  public static Factory<SelectAddressPresenter> create(
      MembersInjector<SelectAddressPresenter> paramAMembersInjector,
      Provider<SelectAddressContract.View2> paramProvider) {
    return new SelectAddressPresenterFactory(paramAMembersInjector,
        paramProvider);
  }

  /**
   * Construct first, because the injector fills fields on an existing instance;
   * MembersInjectors.injectMembers returns that same presenter.
   */
  public SelectAddressPresenter createPresenter() {
    return MembersInjectors.injectMembers(presenterProvider,
        new SelectAddressPresenter(viewProvider.get()));
  }

  @Override
  public Object get() {
    return createPresenter();
  }
}
