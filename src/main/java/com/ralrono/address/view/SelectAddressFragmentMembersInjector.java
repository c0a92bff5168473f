/*
 * Dagger-style members injector that sets SelectAddressFragment.presenter from a provider.
 */
package com.ralrono.address.view;

import com.ralrono.address.presenter2.SelectAddressPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SelectAddressFragmentMembersInjector implements
    MembersInjector {
  private final Provider<SelectAddressPresenter> presenterProvider;

  public SelectAddressFragmentMembersInjector(
      Provider<SelectAddressPresenter> paramProvider) {
    assert paramProvider != null;
    this.presenterProvider = paramProvider;
  }

  public static MembersInjector<SelectAddressFragment> create(
      Provider<SelectAddressPresenter> paramProvider) {
    return new SelectAddressFragmentMembersInjector(paramProvider);
  }

  /**
   * Null targets throw at once; each call takes a presenter from the provider and overwrites the
   * field.
   */
  public void injectMembers4(SelectAddressFragment selectAddressFragment) {
    if (selectAddressFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    selectAddressFragment.presenter = presenterProvider.get();
  }

  /**
   * The cast throws ClassCastException for anything that is not a SelectAddressFragment.
   */
  @Override
  public void injectMembers(Object obj) {
    injectMembers4((SelectAddressFragment) obj);

  }
}
