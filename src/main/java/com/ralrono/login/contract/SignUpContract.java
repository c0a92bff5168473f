/*
 * Declares what a sign-up screen exposes: filling and focusing the name, mobile and email fields,
 * showing progress, and reaching the TrueButton and the root view. DaggerSignUpComponent takes an
 * implementation from SignUpModule and passes it to SignUpPresenterFactory.
 */
package com.ralrono.login.contract;

import android.app.Activity;
import android.view.View;

import com.ralrono.common.viewholder.BaseView;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;

public interface SignUpContract {

    interface View2 extends BaseView {

        void showError(String error);

        void hideProgress();

        void hideKeyboard();

        void onTrueProfileReceived(TrueClient trueProfile);

        void initViews();

        void setName(String name);

        void setMobileNumber(String mobileNumber);

        void setEmail(String email);

        String getEmail();

        void showProgress();

        void focusNameField();

        void focusMobileField();

        void focusEmailField();

        /**
         * Each field has its own show and hide error calls, so one field's error can be cleared
         * without touching the others. Mobile and password keep empty errors apart from length
         * errors.
         */
        void showNameEmptyError();

        void hideNameError();

        void showMobileEmptyError();

        void showMobileLengthError();

        void hideMobileError();

        void showEmailEmptyError();

        void showEmailInvalidError();

        void hideEmailError();

        void showPasswordEmptyError();

        void showPasswordLengthError();

        void hidePasswordError();

        void showPasswordMismatchError();

        void hidePasswordMismatchError();

        TrueButton getTrueButton();

        View getRootView();

        Activity getActivity();

        Activity getHostActivity();

        boolean isAdded();
    }
}
