/*
 * Supplies the address-list view for injection by reading it from AccountAddressInfoModule on each
 * get call.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.AddressListContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountAddressInfoModule_ProvideViewFactory implements Factory<AddressListContract.View2> {
  private final AccountAddressInfoModule module;

  public AccountAddressInfoModule_ProvideViewFactory(AccountAddressInfoModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * A null view from the module fails here with a NullPointerException carrying this message, so a
   * module built with null fails at first use.
   */
  @Override
  public AddressListContract.View2 get() {
    return Preconditions.checkNotNull(
        module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddressListContract.View2> create(AccountAddressInfoModule module) {
    return new AccountAddressInfoModule_ProvideViewFactory(module);
  }
}
