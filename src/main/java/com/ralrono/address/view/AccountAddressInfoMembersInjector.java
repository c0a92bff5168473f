/*
 * Dagger-style members injector that sets AccountAddressInfo.presenter from a provider.
 */
package com.ralrono.address.view;

import com.ralrono.address.presenter2.AddressListPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AccountAddressInfoMembersInjector implements MembersInjector {
  private final Provider<AddressListPresenter> presenterProvider;

  public AccountAddressInfoMembersInjector(
      Provider<AddressListPresenter> paramProvider) {
    assert paramProvider != null;
    this.presenterProvider = paramProvider;
  }

  public static MembersInjector<AccountAddressInfo> create(
      Provider<AddressListPresenter> paramProvider) {
    return new AccountAddressInfoMembersInjector(paramProvider);
  }

  /**
   * Null targets throw at once; each call takes a presenter from the provider and replaces the
   * current one.
   */
  public void injectMembers2(AccountAddressInfo accountAddressInfo) {
    if (accountAddressInfo == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    accountAddressInfo.presenter = presenterProvider.get();

  }

  /**
   * The cast throws ClassCastException for anything that is not an AccountAddressInfo.
   */
  @Override
  public void injectMembers(Object obj) {
    injectMembers2((AccountAddressInfo) obj);

  }
}
