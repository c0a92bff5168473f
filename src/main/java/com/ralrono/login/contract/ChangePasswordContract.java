/*
 * View contract for the change password screen: progress, field clearing, and a show and hide
 * error pair for each password field.
 */
package com.ralrono.login.contract;

import android.app.Activity;

import com.ralrono.common.viewholder.BaseView;

public interface ChangePasswordContract {

    /**
     * The view that ChangePasswordModule supplies to ChangePasswordPresenter through
     * DaggerChangePasswordComponent.
     */
    interface ChangePasswordView extends BaseView {

        Activity getHostActivity();

        void showProgress();

        void hideProgress();

        void clearFields();

        void showCurrentPasswordError();

        void hideCurrentPasswordError();

        void showNewPasswordEmptyError();

        /**
         * The new password has two errors, empty and too short, and hideNewPasswordError removes
         * either.
         */
        void showNewPasswordLengthError();

        void hideNewPasswordError();

        void showConfirmPasswordError();

        void hideConfirmPasswordError();

        void setTitle(String title);

        boolean isAdded();
    }
}
