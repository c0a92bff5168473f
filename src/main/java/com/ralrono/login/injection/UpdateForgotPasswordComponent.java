package com.ralrono.login.injection;

import com.ralrono.login.view.UpdateForgotPassword;

/**
 * Dependency Injection component for Update Forgot password
 */
public interface UpdateForgotPasswordComponent {
    /**
     * Fills UpdateForgotPassword's injected fields; DaggerUpdateForgotPasswordComponent implements
     * this.
     */
    void inject(UpdateForgotPassword updateForgotPassword);
}
