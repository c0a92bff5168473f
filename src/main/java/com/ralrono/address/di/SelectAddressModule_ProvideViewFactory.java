/*
 * Supplies the address-selection view for injection by reading it from SelectAddressModule on each
 * get call.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.SelectAddressContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SelectAddressModule_ProvideViewFactory implements Factory<SelectAddressContract.View2> {
  private final SelectAddressModule module;

  public SelectAddressModule_ProvideViewFactory(SelectAddressModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SelectAddressContract.View2 get() {
    // A null view fails here with a NullPointerException carrying this message, so a module built
    // with null fails at first use.
    return Preconditions.checkNotNull(
        module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SelectAddressContract.View2> create(SelectAddressModule module) {
    return new SelectAddressModule_ProvideViewFactory(module);
  }
}
