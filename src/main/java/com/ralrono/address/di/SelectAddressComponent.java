/*
 * Declares the one entry point that fills a SelectAddressFragment's injected members.
 */
package com.ralrono.address.di;

import com.ralrono.address.view.SelectAddressFragment;

public interface SelectAddressComponent {


    void inject(SelectAddressFragment fragment);
}
