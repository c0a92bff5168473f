/*
 * Shows a login form with a mobile field and a second field that serves as password or OTP input,
 * and forwards everything to an injected LoginPresenter. The presenter is injected in onCreate;
 * onViewCreated then adjusts the window, binds views and the Truecaller button, and only
 * afterwards calls initTrueCaller. Text edits of the two fields are each forwarded individually
 * and also combined into a boolean form-validity stream, with subscriptions registered on the
 * presenter through addDisposable. Clicks, lifecycle events, activity and permission results go to
 * presenter methods, and the view interface methods switch the login mode, progress dialog,
 * drawables and field errors.
 */
package com.ralrono.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.contract.TruecallerLoginContract;
import com.ralrono.login.injection.DaggerLogInComponent;
import com.ralrono.login.injection.LogInModule;
import com.ralrono.login.presenter.LoginPresenter;
import com.ralrono.utils.AppUtils2;
import com.ralrono.widget.ClearTextTouchListener;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

public class LogInFragment extends Fragment implements View.OnClickListener,
        TruecallerLoginContract.View2 {

    @Inject
    protected LoginPresenter presenter;

    private EditText mobileEditText, passwordEditText;
    private TextView passwordTab, otpTab;
    private TextView requestOtpButton, forgotPasswordView;
    private TextInputLayout mobileLayout, passwordLayout;
    private View loginTypeLayout;
    /**
     * Created lazily on the first showProgress call and reused afterwards.
     */
    private Dialog progressDialog = null;

    //Truecaller
    private View customTrueButtonView = null;
    /**
     * Handed out through getTrueButton and given its TrueClient in onVerificationResult.
     */
    private TrueButton trueButton = null;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before onViewCreated, which uses the presenter right after binding
        // the views.
        DaggerLogInComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .module(new LogInModule(this))
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the keyboard hidden when the screen opens and resizes the window when it appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Only a QuickView host gets the fixed title.
        if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).setTitle("LOGIN", false);
        }

        bindViews(view);

        // Called after bindViews, so the Truecaller button fields are already set if the presenter
        // reads them through getTrueButton or getRootView.
        presenter.initTrueCaller(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        mobileEditText = view.findViewById(R.id.mobile);
        passwordEditText = view.findViewById(R.id.password);
        passwordTab = view.findViewById(R.id.signIn_loginwith_pwd_tv);
        otpTab = view.findViewById(R.id.signIn_loginwith_otp_tv);
        mobileLayout = view.findViewById(R.id.inputTextMobile);
        passwordLayout = view.findViewById(R.id.inputTextPwd);
        loginTypeLayout = view.findViewById(R.id.loginTypeLinear);
        requestOtpButton = view.findViewById(R.id.btn_request_otp);
        forgotPasswordView = view.findViewById(R.id.forgot_password);

        // The SDK button is kept for the presenter, while clicks on the custom layout go to
        // requestTrueCallerProfile.
        trueButton = view.findViewById(R.id.com_truecaller_android_sdk_truebutton);
        customTrueButtonView = view.findViewById(R.id.rl_true_button_custom);
        customTrueButtonView.setOnClickListener(this);
        requestOtpButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        passwordTab.setOnClickListener(this);
        otpTab.setOnClickListener(this);
        // Tapping the background layout calls goToNextStep, which only hides the keyboard.
        view.findViewById(R.id.signIn_layout).setOnClickListener(this);
        view.findViewById(R.id.sign_up).setOnClickListener(this);
        view.findViewById(R.id.btn_go).setOnClickListener(this);

        //for clearing input
        TextView.OnTouchListener touchListener = new ClearTextTouchListener();
        // One touch listener instance is shared by both input fields.
        mobileEditText.setOnTouchListener(touchListener);
        passwordEditText.setOnTouchListener(touchListener);

        // skipInitialValue drops the text present at subscription, so only user edits and later
        // setText calls are emitted.
        Observable<CharSequence> mobileChanges = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(mobileEditText).skipInitialValue();
        // The Observer is raw, so onNext receives Object and casts it back to CharSequence.
        mobileChanges.subscribe(new Observer() {
            //send mobileChanged event
            @Override
            public void onNext(Object c) {
                handleMobileChange((CharSequence) c);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is handed to the presenter's addDisposable instead of being
                // kept by the fragment.
                presenter.addDisposable(d);
            }

            public void handleMobileChange(CharSequence mobile){
                // Each mobile edit is forwarded to the presenter's onPasswordChanged.
                presenter.onPasswordChanged(mobile);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Like the mobile stream, this one is subscribed twice, once just below and again through
        // combineLatest, so each edit reaches both subscribers.
        Observable<CharSequence> passwordChanges = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(passwordEditText).skipInitialValue();

        passwordChanges.subscribe(new Observer() {
            //send passwordChanged event
            @Override
            public void onNext(Object c) {
                handlePasswordChange((CharSequence) c);
            }

            @Override
            public void onSubscribe(Disposable d) {
                presenter.addDisposable(d);
            }

            public void handlePasswordChange(CharSequence password){
                // Each password or OTP edit is forwarded to the presenter's onOtpChanged.
                presenter.onOtpChanged(password);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });


        // combineLatest emits only after both fields have been edited, so editing the mobile
        // number alone yields nothing; distinctUntilChanged then passes on only changes, e.g.
        // results true, true, false reach the presenter as true, false.
        presenter.observeFormValidity(
                Observable.combineLatest(
                        mobileChanges,
                        passwordChanges,
                        new BiFunction<CharSequence, CharSequence, Boolean>() {
                            //emits true when both the mobile number and the password are valid
                            @Override
                            public Boolean apply(CharSequence mobile, CharSequence password) throws Exception {
                                // Both validators are evaluated into variables before &&, so the
                                // password check runs even when the mobile number is invalid.
                                boolean isValidMobileNumber = presenter.validateMobileNumber(String.valueOf(mobile));
                                boolean isValidPassword = presenter.validatePassword(String.valueOf(password));
                                return isValidMobileNumber && isValidPassword;
                            }
                        })
                        .distinctUntilChanged()
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing asks the presenter to hide the keyboard.
        presenter.hideKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the presenter after the base Fragment handling.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle events map one to one onto presenter methods: start to onStop, stop to
        // onLoginCancelled, view destruction to onTrueCallerClick and destruction to onRetry.
        presenter.onStop();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onLoginCancelled();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onTrueCallerClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onRetry();
    }

    /**
     * Truecaller activity result
     *
     * @param requestCode request code
     * @param resultCode  Activity result
     * @param data        result data
     */
    public void onTrueActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike onActivityResult, this entry point skips the base Fragment handling and routes to
        // forwardTrueCallerResult.
        presenter.forwardTrueCallerResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded unchanged after the base handling.
        presenter.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showProgress() {
        // Works like the dialog in ChangePassword: skipped when detached, built once as
        // non-cancelable, and shown only if not already visible.
        if (!isAdded()) return;
        if (progressDialog == null) {
            progressDialog = AppUtils2.showProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Nothing to dismiss when detached or when no dialog was ever created.
        if (!isAdded() || progressDialog == null) return;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String message) {
        // The message is written into the password field's text; since setText fires its text
        // watchers, it also feeds the password stream and the validity stream.
        passwordEditText.setText(message);
    }

    /**
     * Shows the message only when the host is QuickView.
     */
    @Override
    public void showMessage(String message) {
        if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).setStatus("success", message);
        }
    }


    @Override
    public void showPhoneError(String message) {
        ((QuickView) getActivity()).setStatus("error", message);
    }

    @Override
    public TrueButton getTrueButton() {
        return trueButton;
    }

    @Override
    public View getRootView() {
        // Returns the custom Truecaller layout, not the fragment's inflated root.
        return customTrueButtonView;
    }

    @Override
    public void onVerificationResult(TrueClient trueClient) {
        trueButton.setTrueClient(trueClient);
    }

    @Override
    public void goToNextStep() {
        // The mobile field is the anchor view passed to AppUtils2.hideKeyboard.
        AppUtils2.hideKeyboard(getActivity(), mobileEditText);
    }

    @Override
    public void setProgressVisible(boolean isPasswordLogin) {
        // true sets password mode: password tab highlighted, forgot-password link shown, OTP
        // button hidden and input masked; false sets OTP mode with the opposite tab and link state
        // and a numeric, unmasked field. Both branches clear the field, which emits an empty value
        // into the text streams.
        if (isPasswordLogin) {
            passwordTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            passwordTab.setBackgroundResource(R.drawable.sign_with_selected_pwd);
            otpTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_dark_btn_color));
            otpTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            loginTypeLayout.setBackgroundResource(R.drawable.sign_in_with_background);
            requestOtpButton.setVisibility(View.GONE);
            forgotPasswordView.setVisibility(View.VISIBLE);
            passwordLayout.setHint(getActivity().getResources().getString(R.string.signup_hint_pwd));
            // The transformation method masks the characters, while the input type chooses the
            // keyboard and text variation.
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEditText.setText("");

        } else {
            otpTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            otpTab.setBackgroundResource(R.drawable.sign_with_selected_otp);
            passwordTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_dark_btn_color));
            passwordTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            loginTypeLayout.setBackgroundResource(R.drawable.sign_in_with_background);
            requestOtpButton.setVisibility(View.VISIBLE);
            forgotPasswordView.setVisibility(View.GONE);
            passwordLayout.setHint(getActivity().getString(R.string.sign_with_otp_text));
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // A null transformation method shows the OTP digits as typed.
            passwordEditText.setTransformationMethod(null);
            requestOtpButton.setTransformationMethod(null);
            forgotPasswordView.setTransformationMethod(null);
            passwordEditText.setText("");
            passwordLayout.setHintTextAppearance(R.style.SignUp_TextAppearence_TextInputLayout);
        }

    }

    @Override
    public void startVerification() {
        // Sets a close icon as the right-hand drawable of the mobile field; showOtpScreen removes
        // it again.
        mobileEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_gray, 0);
    }

    @Override
    public void showOtpScreen() {
        mobileEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void clearInput() {
        // Same icon handling on the password field, removed again by showTermsDialog.
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_gray, 0);
    }

    @Override
    public void showTermsDialog() {
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void navigateToSignUp() {
        // Shows the enter-mobile message as the mobile field's error.
        mobileLayout.setError(getString(com.ralrono.R.string.MSG_ENTER_MOBILE));
    }

    @Override
    public void enableSubmit() {

        // Shows the valid-mobile message as the mobile field's error; disableSubmit clears it and
        // its reserved space.
        mobileLayout.setError(getString(com.ralrono.R.string.MSG_VALID_MOBILE));
    }

    @Override
    public void disableSubmit() {
        mobileLayout.setError(null);
        mobileLayout.setErrorEnabled(false);
    }

    @Override
    public void dismissDialog() {
        // Shows the enter-password error; showLoginSuccess shows the enter-OTP error on the same
        // layout, and finishActivity clears both.
        passwordLayout.setError(getString(R.string.MSG_ENTER_PASSWORD));
    }

    @Override
    public void showLoginSuccess() {
        passwordLayout.setError(getString(R.string.MSG_ENTER_OTP));
    }

    @Override
    public void finishActivity() {
        passwordLayout.setError(null);
        passwordLayout.setErrorEnabled(false);
    }


    @Override
    public void onClick(View v) {
        // Routes each clickable view to the presenter, passing the current field text as strings;
        // unknown ids fall through with no action.
        switch (v.getId()) {
            case R.id.btn_request_otp:
                presenter.onOtpRequestClick(mobileEditText.getText().toString());
                break;
            case R.id.forgot_password:
                presenter.onForgotPasswordClick(mobileEditText.getText().toString());
                break;
            case R.id.signIn_loginwith_pwd_tv:
                presenter.onSwitchToPassword();
                break;
            case R.id.btn_go:
                // Only the login button sends both fields; the OTP request, forgot-password and
                // OTP-tab clicks send the mobile text alone.
                presenter.onLoginClick(mobileEditText.getText().toString(), passwordEditText.getText().toString());
                break;
            case R.id.signIn_loginwith_otp_tv:
                presenter.onOtpLoginClick(mobileEditText.getText().toString());
                break;
            case R.id.sign_up:
                // The sign-up link calls closeScreen.
                presenter.closeScreen();
                break;
            case R.id.signIn_layout:
                goToNextStep();
                break;
            case R.id.rl_true_button_custom:
                presenter.requestTrueCallerProfile();
                break;
        }
    }

}
