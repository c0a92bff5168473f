/*
 * Holds the sign-up view given at construction and hands it back unchanged to SignUpModuleFactory
 * in the same package.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.SignUpContract;

public class SignUpModule {
    private final SignUpContract.View2 view;

    public SignUpModule(SignUpContract.View2 view) {
        this.view = view;
    }

    SignUpContract.View2 getView() {
        return view;
    }
}
