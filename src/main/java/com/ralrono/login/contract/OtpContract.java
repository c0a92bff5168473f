/*
 * Declares what an OTP screen exposes: messages, errors, progress, keyboard, permission requests
 * and filling in the OTP. DaggerOtpConfirmationComponent takes an implementation from
 * OtpConfirmationModule and passes it to OtpPresenterFactory.
 */
package com.ralrono.login.contract;

import android.app.Activity;

import com.ralrono.common.viewholder.BaseView;

public interface OtpContract {

    interface View2 extends BaseView {
        void showError(String message);

        void showProgress();

        void showMessage(String message);

        void hideProgress();

        void setTitle(String title);

        void onOtpSent();

        void setMessage(String message);

        Activity getActivity();

        Activity getHostActivity();

        void setOtp(String otp);

        void requestPermissions(String[] getPermissions, int REQUEST_CODE_PERMISSIONS);

        void showEmptyOtpError();

        void hideKeyboard();

        boolean isAdded();
    }
}
