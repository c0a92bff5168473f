package com.ralrono.login.contract;

import android.app.Activity;
import android.view.View;

import com.ralrono.common.viewholder.BaseView;
import com.truecaller.android.sdk.TrueButton;

public interface SignUpContract {

    /**
     * The view that SignUpModule supplies to SignUpPresenter through DaggerSignUpComponent. One
     * instance is reused for the component's lifetime, so a new screen needs a new component.
     */
    interface View2 extends BaseView {

        void showError(String error);

        void clearForm();

        void showMessage(String message);

        void hideProgress();

        void showEmailError(String error);

        void hideKeyboard();

        void onTrueProfileReceived(com.truecaller.android.sdk.c trueProfile);

        String getPhoneNumber();

        void setPhoneNumber(String s);

        void showProgress();

        void enableSubmit();

        void disableSubmit();

        void showTermsDialog();

        void navigateToOtp();

        void navigateToLogin();

        void dismissDialog();

        void showPasswordField();

        void hidePasswordField();

        void showLoginSuccess();

        void finishActivity();

        void startTrueSdk();

        void showNameField();

        void hideNameField();

        void onBackPressed();

        void openTermsPage();

        TrueButton getTrueButton();

        View getRootView();

        Activity getActivity10();

        boolean isAdded();
    }
}
