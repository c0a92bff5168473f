/*
 * Holds the add-address view given at construction and returns it from getView, which the matching
 * provide-view factory reads.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.AddAddressContract;

public class AddAddressModule {

    private final AddAddressContract.View2 view;

    public AddAddressModule(AddAddressContract.View2 view) {
        this.view = view;
    }

    public AddAddressContract.View2 getView() {
        return view;
    }
}
