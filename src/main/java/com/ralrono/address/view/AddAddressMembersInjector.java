/*
 * Dagger-style members injector that sets AddAddress.presenter from a provider.
 */
package com.ralrono.address.view;

import com.ralrono.address.presenter2.AddressFormPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddAddressMembersInjector implements MembersInjector {
  private final Provider<AddressFormPresenter> presenterProvider;

  public AddAddressMembersInjector(
      Provider<AddressFormPresenter> paramProvider) {
    assert paramProvider != null;
    this.presenterProvider = paramProvider;
  }

  public static MembersInjector<AddAddress> create(
      Provider<AddressFormPresenter> paramProvider) {
    return new AddAddressMembersInjector(paramProvider);
  }

  /**
   * Null targets throw at once; each call takes a presenter from the provider.
   */
  public void injectMembers3(AddAddress addAddress) {
    if (addAddress == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    addAddress.presenter = presenterProvider.get();
  }

  /**
   * The cast throws ClassCastException for anything that is not an AddAddress.
   */
  @Override
  public void injectMembers(Object obj) {
    injectMembers3((AddAddress) obj);

  }
}
