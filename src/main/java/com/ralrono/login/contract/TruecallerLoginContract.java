/*
 * Declares what a login screen exposes: progress and error display, permission requests, starting
 * an activity for a result, enabling submit, and moving to the OTP screen, sign-up or the next
 * step. DaggerLogInComponent takes an implementation from LogInModule and passes it to
 * LoginPresenterFactory.
 */
package com.ralrono.login.contract;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralrono.common.viewholder.BaseView;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;

/**
 * Truecaller Login Contract
 */

public interface TruecallerLoginContract {

    interface View2 extends BaseView {
        Activity getHostActivity();

        void onVerificationResult(TrueClient trueProfile);

        void showError(String error);

        /**
         * Progress can be driven by this flag or by the separate showProgress and hideProgress
         * calls.
         */
        void setProgressVisible(boolean isProgressVisible);

        void showProgress();

        void showMessage(String message);

        void hideProgress();

        void showPhoneError(String error);

        void requestPermissions(String[] permissions, int requestCode);

        TrueButton getTrueButton();

        View getRootView();

        void goToNextStep();

        void startVerification();

        void showOtpScreen();

        void clearInput();

        boolean isAdded();

        void showTermsDialog();

        void navigateToSignUp();

        void startActivityForResult(Intent intent, int requestAuthorization);

        void enableSubmit();

        void disableSubmit();

        void dismissDialog();

        void showLoginSuccess();

        void finishActivity();
    }

}
