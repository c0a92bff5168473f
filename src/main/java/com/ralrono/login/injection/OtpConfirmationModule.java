/*
 * Holds the OTP view given at construction and hands it back unchanged to
 * OtpConfirmationModuleFactory in the same package.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.OtpContract;

public class OtpConfirmationModule {

    private final OtpContract.View2 view;

    public OtpConfirmationModule(OtpContract.View2 view) {
        this.view = view;
    }

    OtpContract.View2 getView() {
        return view;
    }
}
