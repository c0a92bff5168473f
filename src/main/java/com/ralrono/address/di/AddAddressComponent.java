/*
 * Declares the one entry point that fills an AddAddress screen's injected members.
 */
package com.ralrono.address.di;

import com.ralrono.address.view.AddAddress;

public interface AddAddressComponent {

    void inject(AddAddress address);
}
