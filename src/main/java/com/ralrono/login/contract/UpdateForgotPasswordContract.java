/*
 * View contract for setting a new password after a forgotten one: a description, a password
 * visibility toggle, field errors and progress.
 */
package com.ralrono.login.contract;

import android.app.Activity;

import com.ralrono.common.viewholder.BaseView;

public interface UpdateForgotPasswordContract {

    /**
     * The view that UpdateForgotPasswordModule supplies to ResetPasswordPresenter through
     * DaggerUpdateForgotPasswordComponent.
     */
    interface View2 extends BaseView {

        void setDescription(String description);

        void showPasswordVisible();

        void hidePasswordVisible();

        /**
         * clearPasswordError removes either of the two password errors.
         */
        void showPasswordRequired();

        void showPasswordTooShort();

        void clearPasswordError();

        void showError(String error);

        void showProgress();

        void hideProgress();

        Activity getHostActivity();

        boolean isAdded();
    }
}
