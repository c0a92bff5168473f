/*
 * Holds the address-selection view given at construction and returns it from getView, which the
 * matching provide-view factory reads.
 */
package com.ralrono.address.di;

import com.ralrono.address.presenter.SelectAddressContract;

public class SelectAddressModule {

    private final SelectAddressContract.View2 view;

    public SelectAddressModule(SelectAddressContract.View2 view) {
        this.view = view;
    }

    public SelectAddressContract.View2 getView() {
        return view;
    }
}
