/*
 * Sign-up form fragment with name, mobile, email, password and confirm-password fields, plus a
 * Truecaller button area that asks the presenter for a profile. After injection in onCreate,
 * onViewCreated sets the soft-input mode and toolbar title, binds the views, and lets the
 * presenter restore state. bindViews merges the text changes of all five fields into one validity
 * stream that the presenter observes. A click either hides the keyboard, calls
 * presenter.openQuickView, or submits all five raw field values. The presenter calls back through
 * View2 to fill fields, move focus, and show or clear per-field errors on the TextInputLayouts.
 */
package com.ralrono.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.contract.SignUpContract;
import com.ralrono.login.injection.DaggerSignUpComponent;
import com.ralrono.login.injection.SignUpModule;
import com.ralrono.login.presenter.SignUpPresenter;
import com.ralrono.utils.AppUtils2;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.functions.Function5;

public class SignUpFragment extends Fragment implements View.OnClickListener, SignUpContract.View2 {

    /**
     * Set by the injection component in onCreate; forwardActivityResult and restoreState check it
     * for null because the host activity may call them earlier.
     */
    @Inject
    protected SignUpPresenter presenter;

    private Dialog progressDialog = null;

    private EditText nameField;
    private TextInputLayout nameLayout;
    private EditText emailField;
    private TextInputLayout emailLayout;
    private EditText mobileField;
    private TextInputLayout mobileLayout;
    private EditText passwordField;
    private TextInputLayout passwordLayout;
    private EditText confirmPasswordField;
    private TextInputLayout confirmPasswordLayout;
    /**
     * This custom layout, not the TrueButton itself, takes the click that starts the profile
     * request, and getRootView hands it to the presenter.
     */
    private View trueButtonLayout = null;
    private TrueButton trueButton = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerSignUpComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .module(new SignUpModule(this))
                .build()
                .inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window content when the keyboard
        // appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).setToolbarTitle(getString(R.string.title_signup), false);
        bindViews(view);
        // Called after bindViews so presenter callbacks such as setName or focusEmailField find
        // the fields already bound.
        presenter.restoreArguments(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        trueButton = view.findViewById(R.id.com_truecaller_android_sdk_truebutton);
        trueButtonLayout = view.findViewById(R.id.rl_true_button_custom);
        trueButtonLayout.setOnClickListener(this);
        nameField = view.findViewById(R.id.name);
        mobileField = view.findViewById(R.id.mobile);
        emailField = view.findViewById(R.id.email);
        passwordField = view.findViewById(R.id.password);
        confirmPasswordField = view.findViewById(R.id.confirm_password);
        nameLayout = view.findViewById(R.id.signUpNameTextLayout);
        emailLayout = view.findViewById(R.id.signUpEmailTextLayout);
        mobileLayout = view.findViewById(R.id.signUpMobileTextLayout);
        passwordLayout = view.findViewById(R.id.signUpPwdTextLayout);
        confirmPasswordLayout = view.findViewById(R.id.signUpConfirmPwdTextLayout);
        view.findViewById(R.id.signUp_layout).setOnClickListener(this);
        view.findViewById(R.id.have_account).setOnClickListener(this);
        view.findViewById(R.id.btn_go).setOnClickListener(this);
        // skipInitialValue drops the field's current text on subscribe, so only real edits feed
        // the validity check.
        Observable<CharSequence> nameObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(nameField).skipInitialValue();

        Observable<CharSequence> mobileObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(mobileField).skipInitialValue();

        Observable<CharSequence> emailObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(emailField).skipInitialValue();

        Observable<CharSequence> passwordObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(passwordField).skipInitialValue();

        Observable<CharSequence> confirmPasswordObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(confirmPasswordField).skipInitialValue();

        // combineLatest first emits only after every one of the five fields has been edited at
        // least once. After that it emits on each edit with the latest text of all five.
        // distinctUntilChanged passes only changes of the result, so the sequence true, true,
        // false reaches the presenter as true, false.
        presenter.observeFormValidity(

                Observable.combineLatest(nameObservable, mobileObservable, emailObservable, passwordObservable, confirmPasswordObservable,
                        new Function5<CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {
                            @Override
                            public Boolean apply(@NonNull CharSequence name, @NonNull CharSequence mobile,
                                                 @NonNull CharSequence email, @NonNull CharSequence password,
                                                 @NonNull CharSequence confirmPassword) throws Exception {
                                // All five validators run on every emission before the results are
                                // combined, so none is skipped when an earlier field is invalid.
                                boolean isValidName = presenter.validateName(String.valueOf(name));
                                boolean isValidMobile = presenter.validateMobileNumber(String.valueOf(mobile));
                                boolean isValidEmail = presenter.validateEmail(String.valueOf(email));
                                boolean isPasswordValid = presenter.validatePassword(String.valueOf(password));
                                boolean isPasswordMatch = presenter.validatePasswordConfirmation(String.valueOf(password), String.valueOf(confirmPassword));
                                return isValidName && isValidMobile && isValidEmail && isPasswordValid && isPasswordMatch;
                            }
                        }).distinctUntilChanged()
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onCancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // hideProgress only dismisses the progress dialog and leaves the field text as it is. It
        // runs before presenter.onStop.
        hideProgress();
        presenter.onStop();
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped, not queued, when the presenter has not been injected yet.
        if (presenter != null) {
            presenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void restoreState(Parcelable trueProfile) {
        if (presenter != null) {
            presenter.onProfileRestored(trueProfile);
        }
    }

    @Override
    public void showProgress() {
        if (isAdded()) {
            // Same single-dialog pattern: created on first use, not cancelable, and shown only
            // when not already visible.
            if (progressDialog == null) {
                progressDialog = AppUtils2.createProgressDialog(getActivity());
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void initViews() {
        // Runs bindViews again on the current view, which adds the click listeners again and hands
        // the presenter a fresh validity stream. getView is null when no view exists.
        bindViews(getView());
    }

    @Override
    public void hideKeyboard() {
        // mobileField serves as the anchor view for hiding the keyboard.
        AppUtils2.hideKeyboard(getActivity(), mobileField);
    }

    @Override
    public void showError(String error) {
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).showAlert("error", error);
    }

    @Override
    public void setName(String error) {
        // The parameter, whatever its name, becomes the name field's text. That setText also fires
        // the field's change stream and so the validity check.
        nameField.setText(error);
    }

    @Override
    public void setMobileNumber(String error) {
        mobileField.setText(error);
    }

    @Override
    public void setEmail(String phoneNumber) {
        emailField.setText(phoneNumber);
    }

    @Override
    public String getEmail() {
        // Returns the raw text, untrimmed.
        return emailField.getText().toString();
    }

    @Override
    public void focusNameField() {
        nameField.requestFocus();
    }

    @Override
    public void focusMobileField() {
        mobileField.requestFocus();
    }

    @Override
    public void focusEmailField() {
        emailField.requestFocus();
    }

    @Override
    public void showNameEmptyError() {
        nameLayout.setError(getString(R.string.MSG_ENTER_NAME));
    }

    @Override
    public void hideNameError() {
        nameLayout.setError(null);
        // Clears the text and also turns error display off; each hide method below does both.
        nameLayout.setErrorEnabled(false);
    }

    @Override
    public void showMobileEmptyError() {
        mobileLayout.setError(getString(R.string.MSG_ENTER_MOBILE));
    }

    @Override
    public void showMobileLengthError() {
        // Replaces any empty-mobile error, since a layout holds one error text at a time.
        mobileLayout.setError(getString(R.string.MSG_VALID_MOBILE));
    }

    @Override
    public void hideMobileError() {
        mobileLayout.setError(null);
        mobileLayout.setErrorEnabled(false);
    }

    @Override
    public void showEmailEmptyError() {
        emailLayout.setError(getString(R.string.MSG_ENTER_EMAIL));
    }

    @Override
    public void showEmailInvalidError() {
        emailLayout.setError(getString(R.string.MSG_VALID_EMAIL));
    }

    @Override
    public void hideEmailError() {
        emailLayout.setError(null);
        emailLayout.setErrorEnabled(false);
    }

    @Override
    public void showPasswordEmptyError() {
        passwordLayout.setError(getString(R.string.MSG_ENTER_PASSWORD));
    }

    @Override
    public void showPasswordLengthError() {
        passwordLayout.setError(getString(R.string.msg_password_minimum_length));
    }

    @Override
    public void hidePasswordError() {
        passwordLayout.setError(null);
        passwordLayout.setErrorEnabled(false);
    }

    @Override
    public void showPasswordMismatchError() {
        confirmPasswordLayout.setError(getString(R.string.msg_pwd_confirm_pwd_no_match));
    }

    @Override
    public void hidePasswordMismatchError() {
        confirmPasswordLayout.setError(null);
        confirmPasswordLayout.setErrorEnabled(false);
    }

    @Override
    public void onTrueProfileReceived(TrueClient profile) {
        // The client is handed to the TrueButton bound in bindViews; called before binding, it
        // would hit a null button.
        trueButton.setTrueClient(profile);
    }

    @Override
    public TrueButton getTrueButton() {
        return trueButton;
    }

    @Override
    public View getRootView() {
        return trueButtonLayout;
    }

    @Override
    public void onClick(View v) {
        // Every branch except the Truecaller one hides the keyboard first. Submit passes the five
        // texts untrimmed, leaving trimming and checks to the presenter.
        switch (v.getId()) {
            case R.id.signUp_layout:
                hideKeyboard();
                break;
            case R.id.have_account:
                hideKeyboard();
                presenter.openQuickView();
                break;
            case R.id.btn_go:
                hideKeyboard();
                presenter.submitSignUp(nameField.getText().toString(), mobileField.getText().toString(), emailField.getText().toString(),
                        passwordField.getText().toString(), confirmPasswordField.getText().toString());
                break;
            case R.id.rl_true_button_custom:
                presenter.requestTrueProfile();
                break;
        }
    }

    @Override
    public Activity getHostActivity() {
        // super.getActivity is null while the fragment is detached.
        return super.getActivity();
    }

}
