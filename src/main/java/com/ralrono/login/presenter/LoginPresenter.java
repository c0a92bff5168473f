/*
 * Drives a phone-number login screen: password login, OTP login with optional automatic SMS
 * listening, a forgot-password OTP flow continued in QuickView activities, and sign-in with a
 * Truecaller profile. The usePassword flag and the saved mobileNumber decide which payload key
 * loginWithPassword sends, whether an incoming SMS reaches the view, and whether a permission
 * result goes on to send an OTP. Every request runs on the IO scheduler, is observed on the main
 * thread, is registered through addDisposable, and is dropped if the view is no longer added.
 * Successful logins save the session through UserSessionManager and finish the host with
 * RESULT_OK. initTrueCaller must run before forwardTrueCallerResult.
 */
package com.ralrono.login.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.listener.SmsListener;
import com.ralrono.listener.SmsReceiveCallback;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.login.session.UserSessionManager;
import com.ralrono.login.contract.TruecallerLoginContract;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.io.IOException;
import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoginPresenter extends BasePresenter<TruecallerLoginContract.View2> implements SmsReceiveCallback, com.truecaller.android.sdk.a {

    /**
     * Used in this class only as the argument to AppSettings.isTruecallerEnabled in
     * initTrueCaller.
     */
    protected RalroNoDbHelper smsService;
    protected ApiService apiService;
    protected AppPreferences preferences;
    private final String tag = getClass().getName();
    /**
     * Stays null until initTrueCaller finds a button. requestTrueCallerProfile checks for null,
     * but forwardTrueCallerResult does not.
     */
    private com.truecaller.android.sdk.c trueCallerClient = null;
    private SmsListener smsListener = null;
    /**
     * Sent with the RECEIVE_SMS request in onOtpLoginClick and matched in handlePermissionResult.
     * It has to be a compile-time constant to serve as a case label there.
     */
    private final int smsPermissionRequestCode = 701;
    /**
     * Holds the number from onOtpLoginClick so handlePermissionResult can send the OTP after the
     * permission dialog returns. The constructor replaces this null with "".
     */
    private String mobileNumber = null;
    /**
     * True means password mode. onOtpLoginClick sets it to false and onSwitchToPassword sets it
     * back; loginWithPassword, validatePassword, onSmsReceived and handlePermissionResult all
     * branch on it.
     */
    private boolean usePassword = true;

    protected LoginPresenter(TruecallerLoginContract.View2 view) {
        super(view);
        this.mobileNumber = "";
        // The listener is created at construction, so startListening and stopListening never run
        // on a null field.
        this.smsListener = new SmsListener();
    }

    /**
     * Does nothing when the view has no button. Otherwise it creates the client with this
     * presenter as callback and passes it to view.onVerificationResult. The root view is shown
     * only when both the button's a() and AppSettings.isTruecallerEnabled return true; if either
     * is false, the root view is set to GONE.
     */
    public void initTrueCaller(Bundle arguments, Bundle savedInstanceState) {
        if (view.getTrueButton() != null) {
            trueCallerClient = new com.truecaller.android.sdk.c(view.getHostActivity(), this);
            view.onVerificationResult(trueCallerClient);
            if (view.getTrueButton().a() && AppSettings.isTruecallerEnabled(smsService)) {
                view.getRootView().setVisibility(View.VISIBLE);
            } else {
                view.getRootView().setVisibility(View.GONE);
            }
        }
    }

    public void onStop() {
    }

    public void hideKeyboard() {
        view.goToNextStep();
    }

    /**
     * Also stops the SMS listening that onOtpLoginClick or handlePermissionResult may have
     * started.
     */
    public void onLoginCancelled() {
        view.hideProgress();
        smsListener.stopListening(view.getHostActivity());
    }

    public void onTrueCallerClick() {
        dispose();
    }

    public void onRetry() {
    }

    /**
     * Only RESULT_OK results act. Request code 4 comes back from the QuickView that
     * sendForgotPasswordOtp starts; with extras present, it opens a second QuickView (mode 22)
     * carrying the number, otp and message. Request code 22 coming back OK finishes the host with
     * RESULT_OK. A null Intent leaves extras null, so code 4 then does nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }
        if (resultCode == Activity.RESULT_OK) {
            Intent intent;
            switch (requestCode) {
                case 4:
                    if (extras != null) {
                        intent = new Intent(view.getHostActivity(), QuickView.class);
                        intent.putExtra("QuickView", 22);
                        intent.putExtra("mobile_number", extras.getString("mobile_number"));
                        intent.putExtra("otp", extras.getString("otp"));
                        intent.putExtra("message", extras.getString("message"));
                        view.startActivityForResult(intent, 22);
                    }
                    break;
                case 22:
                    intent = new Intent();
                    view.getHostActivity().setResult(Activity.RESULT_OK, intent);
                    view.getHostActivity().finish();
                    break;
            }
        }
    }

    public void forwardTrueCallerResult(int requestCode, int resultCode, Intent data) {
        // Throws a NullPointerException if initTrueCaller never created the client.
        trueCallerClient.a(requestCode, resultCode, data);
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // grantResults[0] is the single RECEIVE_SMS permission requested with this code.
            case smsPermissionRequestCode:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    smsListener.startListening(view.getHostActivity(), this);
                }
                // The OTP is sent whether or not the permission was granted; a denial only means
                // no automatic SMS listening. It uses the number saved by onOtpLoginClick and is
                // skipped if the user has switched back to password mode in the meantime.
                if (!usePassword) {
                    sendOtp(mobileNumber);
                }
        }
    }

    public void closeScreen() {
        view.getHostActivity().finish();
    }

    /**
     * An empty number gets a forgot-password-specific message. Only a number that passes
     * validateMobileNumber moves on, with goToNextStep called before the request.
     */
    public void onForgotPasswordClick(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber)) {
            view.showPhoneError(view.getHostActivity().getString(R.string.please_add_mobile_no_forgot));
        } else if (validateMobileNumber(mobileNumber)) {
            view.goToNextStep();
            sendForgotPasswordOtp(mobileNumber);
        }
    }

    /**
     * Unlike onOtpLoginClick, this path neither saves the number nor changes usePassword, and it
     * does not start SMS listening.
     */
    public void onOtpRequestClick(String mobileNumber) {
        if (validateMobileNumber(mobileNumber)) {
            view.setProgressVisible(false);
            sendOtp(mobileNumber);
        }
    }

    /**
     * loginWithPassword runs only when both the number and the password field pass. When
     * usePassword is false, the second value is sent as an OTP.
     */
    public void onLoginClick(String mobileNumber, String password) {
        if (validateCredentials(mobileNumber, password)) {
            loginWithPassword(mobileNumber, password);
        }
    }

    /**
     * Ignored until initTrueCaller has created the client.
     */
    public void requestTrueCallerProfile() {
        if (trueCallerClient != null) {
            trueCallerClient.a(view.getHostActivity());
        }
    }

    public void onOtpLoginClick(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber)) {
            view.showPhoneError(view.getHostActivity().getString(R.string.please_add_mobile_no_otp));
        } else if (validateMobileNumber(mobileNumber)) {
            this.mobileNumber = mobileNumber;
            // The number and mode are saved before any permission request, so
            // handlePermissionResult can finish the flow after the asynchronous dialog.
            this.usePassword = false;
            view.setProgressVisible(false);
            if (ContextCompat.checkSelfPermission(view.getHostActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                // Previously Permission Request was granted
                smsListener.startListening(view.getHostActivity(), this);
                sendOtp(mobileNumber);
            } else {
                // No OTP is sent here; handlePermissionResult sends it once the user answers.
                view.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, smsPermissionRequestCode);
            }
        }
    }

    /**
     * After this, loginWithPassword sends "password" again and incoming SMS are ignored.
     */
    public void onSwitchToPassword() {
        smsListener.stopListening(view.getHostActivity());
        usePassword = true;
        view.setProgressVisible(true);
    }

    public void onPasswordChanged(CharSequence s) {
        // String.valueOf turns a null CharSequence into "null", which is not empty, so null takes
        // the else branch. Only zero-length text takes the first branch.
        if (TextUtils.isEmpty(String.valueOf(s))) {
            view.showOtpScreen();
        } else {
            view.startVerification();
        }
    }

    public void onOtpChanged(CharSequence s) {
        // Handles null the same way as onPasswordChanged.
        if (TextUtils.isEmpty(String.valueOf(s))) {
            view.showTermsDialog();
        } else {
            view.clearInput();
        }
    }

    @Override
    public void onSmsReceived(String otp) {
        // SMS text reaches the view only while the view is added, OTP mode is active and the text
        // is non-empty. An SMS arriving after onSwitchToPassword is ignored.
        if (view.isAdded() && !usePassword && !TextUtils.isEmpty(otp)) {
            view.showError(otp);
        }
    }

    @Override
    public void a(TrueProfile trueProfile) {
        loginWithTrueProfile(trueProfile);
    }

    @Override
    public void a(TrueError trueError) {
        // Every error shows the same could-not-get-profile message; the TrueError contents are not
        // read.
        view.showPhoneError(view.getHostActivity().getString(R.string.msg_could_not_get_profile));
    }

    /**
     * Nothing happens without a network. The method serves both modes: with usePassword false, the
     * second argument goes under "otp" instead of "password", for example {common params...,
     * "user": {"mobile_number": ..., "otp": ...}}.
     */
    private void loginWithPassword(final String mobileNumber, final String password) {
        if (AppUtils2.isNetworkAvailable(view.getHostActivity())) {
            view.showProgress();
            RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_sign_in), "Button", "btnClick", "login_details", 1L);
            JsonObject commonGsonParams = AppUtils2.addCommonGsonParams(view.getHostActivity(), null, "users/sign_in.json");
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("mobile_number", mobileNumber);
                if (usePassword) {
                    jsonObject.addProperty("password", password);
                } else {
                    jsonObject.addProperty("otp", password);
                }
                // attach all into one JsonObject...
                commonGsonParams.add("user", jsonObject);
            } catch (Exception e) {
                // The error is only logged, and the sign-in request still goes out with whatever
                // commonGsonParams holds.
                Logger.logError(tag, String.valueOf(e.getMessage()), e);
            }

            apiService.signIn(commonGsonParams).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            handleLoginResponse(loginResponse);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An IOException shows the internet-error text and anything else shows
                            // the generic text, both as a phone error. Nothing is shown if the
                            // view has gone.
                            if (view.isAdded()) {
                                view.hideProgress();
                                String msg;
                                if (e instanceof IOException) {
                                    msg = view.getHostActivity().getString(R.string.internet_error_msg);
                                } else {
                                    msg = view.getHostActivity().getString(R.string.common_error_msg);
                                }
                                view.showPhoneError(msg);

                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        protected void handleLoginResponse(LoginResponse loginResponse) {
                            if (view.isAdded()) {
                                try {
                                    view.hideProgress();
                                    if (loginResponse.isSuccess()) {
                                        // The session is written to preferences before analytics
                                        // run and before the host is finished with RESULT_OK.
                                        UserSessionManager.saveUserSession(preferences, loginResponse);

                                        RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_sign_in), "Api_Response", "Sign_in", "Success", 1L);
                                        RalronoApp.getInstance().trackWebEngageEvent(view.getHostActivity().getString(R.string.ga_screen_sign_in), "Sign_in", new HashMap<String, Object>());
                                        RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_sign_in);

                                        // send result to the previous activity...
                                        Intent intent = new Intent();
                                        view.getHostActivity().setResult(Activity.RESULT_OK, intent);
                                        view.getHostActivity().finish();

                                    } else {
                                        view.showPhoneError(loginResponse.message);
                                    }
                                } catch (Exception e) {
                                    // Any exception during success handling shows the generic
                                    // error and is logged.
                                    view.showPhoneError(view.getHostActivity().getString(R.string.common_error_msg));
                                    Logger.logError(tag, String.valueOf(e.getMessage()), e);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * No network means no request and no message here. Otherwise the number is sent with query
     * params built from the injected preferences. On success the server message goes to
     * showMessage; on failure it is shown as a phone error. Progress is hidden in both cases.
     */
    private void sendOtp(final String mobileNumber) {
        if (AppUtils2.isNetworkAvailable(view.getHostActivity())) {
            view.showProgress();
            RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_sign_in), "Button", "otp_send", "otp_send", 1L);
            HashMap<String, String> params = AppUtils2.addCommonParamsFromPrefs(preferences, null, "api/users/generate_login_otp.json");

            apiService.generateLoginOtp(params, mobileNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            handleOtpResponse(apiResponse);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (view.isAdded()) {
                                view.hideProgress();
                                String msg;
                                if (e instanceof IOException) {
                                    msg = view.getHostActivity().getString(R.string.internet_error_msg);
                                } else {
                                    msg = view.getHostActivity().getString(R.string.common_error_msg);
                                }
                                view.showPhoneError(msg);

                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        protected void handleOtpResponse(ApiResponse response) {

                            if (view.isAdded()) {
                                try {
                                    view.hideProgress();
                                    if (response.isSuccess()) {
                                        view.showMessage(response.message);
                                    } else {
                                        view.showPhoneError(response.message);
                                    }
                                } catch (Exception e) {
                                    Logger.logError(tag, String.valueOf(e.getMessage()), e);
                                    view.showPhoneError(view.getHostActivity().getString(R.string.common_error_msg));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * On success, opens QuickView in mode 4 with request code 4, passing the number and the server
     * message; its result comes back through handleActivityResult. The mobileNumber used here is
     * this method's final parameter captured by the observer, not the field.
     */
    private void sendForgotPasswordOtp(final String mobileNumber) {
        if (AppUtils2.isNetworkAvailable(view.getHostActivity())) {
            view.showProgress();
            HashMap<String, String> params = AppUtils2.addCommonParamsFromPrefs(preferences, null, "api/users/generate_forgot_password_otp.json");

            apiService.generateForgotPasswordOtp(params, mobileNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ApiResponse response) {

                            handleForgotPasswordResponse(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (view.isAdded()) {
                                view.hideProgress();
                                String msg;
                                if (e instanceof IOException) {
                                    msg = view.getHostActivity().getString(R.string.internet_error_msg);
                                } else {
                                    msg = view.getHostActivity().getString(R.string.common_error_msg);
                                }
                                view.showPhoneError(msg);

                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        protected void handleForgotPasswordResponse(ApiResponse response) {
                            if (view.isAdded()) {
                                if (response.isSuccess()) {
                                    Intent intent = new Intent(view.getHostActivity(), QuickView.class);
                                    intent.putExtra("QuickView", 4);
                                    intent.putExtra("mobile_number", mobileNumber);
                                    intent.putExtra("message", response.message);
                                    view.startActivityForResult(intent, 4);
                                } else {
                                    view.showPhoneError(response.message);
                                }
                                // Runs after both branches, so on success progress is hidden only
                                // after startActivityForResult has been called.
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    /**
     * Short-circuits: a bad number stops the check before validatePassword runs.
     */
    private boolean validateCredentials(String mobileNumber, String password) {
        return validateMobileNumber(mobileNumber) && validatePassword(password);
    }

    /**
     * Returns true only for a non-empty value exactly 10 characters long. A 9-digit entry calls
     * enableSubmit and fails, a 10-digit entry calls disableSubmit and passes, and an empty one
     * calls navigateToSignUp and fails. A "+91"-prefixed number has 13 characters and fails.
     */
    public boolean validateMobileNumber(String mobileNumber) {
        if (AppUtils2.isEmptyText(mobileNumber)) {
            view.navigateToSignUp();
            return false;
        }
        if (mobileNumber.length() != 10) {
            view.enableSubmit();
            return false;
        }
        view.disableSubmit();
        return true;
    }

    /**
     * Only emptiness is checked, with no length or format rule. The view call made on an empty
     * value depends on usePassword.
     */
    public boolean validatePassword(String password) {
        if (AppUtils2.isEmptyText(password)) {
            if (usePassword) {
                view.dismissDialog();
            } else {
                view.showLoginSuccess();
            }
            return false;
        } else {
            view.finishActivity();
            return true;
        }
    }

    /**
     * Nothing happens without a network. Three profile fields are posted as payload, signature and
     * signature_algorithm to the users endpoint, with params taken from the injected preferences.
     * If adding them throws, the error is logged and the request is still sent.
     */
    private void loginWithTrueProfile(TrueProfile profile) {
        if (AppUtils2.isNetworkAvailable(view.getHostActivity())) {
            view.showProgress();
            RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_sign_in), view.getHostActivity().getString(R.string.ga_category_login),
                    view.getHostActivity().getString(R.string.ga_action_login_with_true_caller),
                    view.getHostActivity().getString(R.string.ga_label_request), 1L);
            JsonObject commonGsonParams = AppUtils2.addCommonGsonParamsFromPrefs(preferences, null, "api/v1/users.json");
            try {
                commonGsonParams.addProperty("payload", profile.r);
                commonGsonParams.addProperty("signature", profile.s);
                commonGsonParams.addProperty("signature_algorithm", profile.t);

            } catch (Exception e) {
                Logger.logError(tag, String.valueOf(e.getMessage()), e);
            }
            apiService.createUser(commonGsonParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            handleTrueProfileLogin(loginResponse);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (view.isAdded()) {
                                view.hideProgress();
                                String msg;
                                if (e instanceof IOException) {
                                    msg = view.getHostActivity().getString(R.string.internet_error_msg);
                                } else {
                                    msg = view.getHostActivity().getString(R.string.common_error_msg);
                                }
                                view.showPhoneError(msg);

                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        protected void handleTrueProfileLogin(LoginResponse response) {
                            // Has three outcomes. Success saves the session and finishes the host
                            // with RESULT_OK. Status "error" with message "user_not_registered",
                            // both compared case-insensitively, finishes with RESULT_CANCELED and
                            // the captured profile as "true_profile". Anything else shows the
                            // message, which String.valueOf renders as "null" when it is null.
                            if (view.isAdded()) {
                                view.hideProgress();
                                if (response.isSuccess()) {
                                    UserSessionManager.saveUserSession(preferences, response);
                                    RalronoApp.getInstance().trackEvent(view.getHostActivity().getString(R.string.ga_screen_sign_in), view.getHostActivity().getString(R.string.ga_category_login),
                                            view.getHostActivity().getString(R.string.ga_action_login_with_true_caller), view.getHostActivity().getString(R.string.ga_label_success), 1L);

                                    // send result to the previous activity...
                                    Intent intent = new Intent();
                                    view.getHostActivity().setResult(Activity.RESULT_OK, intent);
                                    view.getHostActivity().finish();
                                } else if (response.status.equalsIgnoreCase("error") && "user_not_registered".equalsIgnoreCase(response.message)) {
                                    // hand the profile back so the caller can start registration
                                    Intent intent = new Intent();
                                    intent.putExtra("true_profile", profile);
                                    view.getHostActivity().setResult(Activity.RESULT_CANCELED, intent);
                                    view.getHostActivity().finish();
                                } else {
                                    view.showPhoneError(String.valueOf(response.message));
                                }
                            }
                        }
                    });
        }
    }
}
