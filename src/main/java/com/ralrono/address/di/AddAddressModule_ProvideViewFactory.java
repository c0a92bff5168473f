/*
 * Supplies the add-address view for injection by reading it from AddAddressModule on each get
 * call.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.AddAddressContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AddAddressModule_ProvideViewFactory implements Factory<AddAddressContract.View2> {
  private final AddAddressModule module;

  public AddAddressModule_ProvideViewFactory(AddAddressModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AddAddressContract.View2 get() {
    // A null view fails here with a NullPointerException carrying this message, so a module built
    // with null fails at first use.
    return Preconditions.checkNotNull(
        module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddAddressContract.View2> create(AddAddressModule module) {
    return new AddAddressModule_ProvideViewFactory(module);
  }
}
