/*
 * Holds the login view given at construction and hands it back unchanged to LogInModuleFactory in
 * the same package.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.TruecallerLoginContract;

public class LogInModule {
    private final TruecallerLoginContract.View2 view;

    public LogInModule(TruecallerLoginContract.View2 view) {
        this.view = view;
    }

    TruecallerLoginContract.View2 getView() {
        return view;
    }
}
