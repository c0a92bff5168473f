/*
 * Declares the single inject call that fills a ChangePassword screen's dependencies.
 */
package com.ralrono.login.injection;

import com.ralrono.login.view.ChangePassword;

public interface ChangePasswordComponent {

        void inject(ChangePassword changePassword);
}
