/*
 * Keeps the view passed in and returns it unchanged from the public getView(). A null view is
 * accepted here and rejected only when UpdateForgotPasswordModuleFactory reads it.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.UpdateForgotPasswordContract;

/**
 * Dependency Injection Module for UpdateForgotPassword.
 */

public class UpdateForgotPasswordModule {

    private final UpdateForgotPasswordContract.View2 view;

    public UpdateForgotPasswordModule(UpdateForgotPasswordContract.View2 view) {
        this.view = view;
    }

    public UpdateForgotPasswordContract.View2 getView() {
        return view;
    }
}
