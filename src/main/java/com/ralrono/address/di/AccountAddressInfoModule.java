/*
 * Holds the address-list view given at construction and returns it from getView, which the
 * matching provide-view factory reads.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.AddressListContract;

public class AccountAddressInfoModule {

    private final AddressListContract.View2 view;

    public AccountAddressInfoModule(AddressListContract.View2 view) {
        this.view = view;
    }

    public AddressListContract.View2 getView() {
        return view;
    }
}
