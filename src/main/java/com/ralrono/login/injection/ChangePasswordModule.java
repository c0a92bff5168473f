/*
 * Holds the ChangePasswordView given at construction and hands it back unchanged to
 * ChangePasswordModuleFactory, which sits in the same package.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.ChangePasswordContract.ChangePasswordView;

public class ChangePasswordModule {
    private final ChangePasswordView view;

    public ChangePasswordModule(ChangePasswordView view) {
        this.view = view;
    }

    ChangePasswordView getView() {
        return view;
    }
}
