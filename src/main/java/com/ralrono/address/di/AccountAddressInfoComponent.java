/*
 * Declares the one entry point that fills an AccountAddressInfo's injected members.
 */
package com.ralrono.address.di;

import com.ralrono.address.view.AccountAddressInfo;

public interface AccountAddressInfoComponent {

    void inject(AccountAddressInfo addressInfo);

}
