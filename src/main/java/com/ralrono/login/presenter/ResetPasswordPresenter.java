package com.ralrono.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ralrono.R;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.login.contract.UpdateForgotPasswordContract;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.login.session.UserSessionManager;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.io.IOException;

import javax.inject.Inject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter for the reset-password screen. It checks the new password locally, then sends it along
 * with the mobile number and OTP taken from the view's arguments.
 */
public class ResetPasswordPresenter extends BasePresenter<UpdateForgotPasswordContract.View2> {
    protected ApiService apiService;
    protected AppPreferences userStorage;
    private final String tag = getClass().getName();
    /**
     * Both stay null until restoreState runs with non-null arguments, and are sent exactly as
     * stored.
     */
    private String mobileNumber, otp;

    @Inject
    protected ResetPasswordPresenter(UpdateForgotPasswordContract.View2 view) {
        super(view);
    }

    /**
     * Request the server for changing the user password
     *
     * @param newPassword new password set by the user
     */
    private void requestPasswordChange(String newPassword) {
        // Returns quietly when offline, so no progress is shown and no request is made.
        if (!AppUtils2.isNetworkAvailable(view.getHostActivity())) return;
        view.showProgress();

        // The three fields below are added to the object returned for this endpoint path, so it
        // must not be null here.
        JsonObject gsonJsonObject = AppUtils2.addCommonGsonParamsFromPrefs(userStorage, (JsonObject) null, "api/users/change_password_with_otp.json");
        try {
            gsonJsonObject.addProperty("mobile_number", mobileNumber);
            gsonJsonObject.addProperty("new_password", newPassword);
            gsonJsonObject.addProperty("otp", otp);
        } catch (Exception e) {
            Logger.logError(tag, String.valueOf(e.getMessage()), e);
        }

        apiService
                .changePasswordWithOtp(gsonJsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered with the presenter so that dispose() in onDestroyView cancels
                        // a request still in flight.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The result can arrive after the fragment is detached, when the host
                        // activity is gone. In that case nothing is touched.
                        if (!view.isAdded()) return;
                        view.hideProgress();
                        // An IOException gets the internet error text; every other failure gets
                        // the common message.
                        String errorMessage = e instanceof IOException ? view.getHostActivity().getString(R.string.internet_error_msg) : view.getHostActivity().getString(R.string.common_error_msg);
                        view.showError(errorMessage);
                    }
                });

    }

    private void handleResponse(LoginResponse response) {
        if (!view.isAdded()) return;
        view.hideProgress();

        if (response.isSuccess()) {
            // The session is stored before the activity finishes with RESULT_OK, so it is in place
            // by the time the caller gets the result.
            UserSessionManager.saveUserSession(userStorage, response);
            Intent intent = new Intent();
            view.getHostActivity().setResult(Activity.RESULT_OK, intent);
            view.getHostActivity().finish();
        } else {
            // String.valueOf shows a null server message as the text "null" instead of throwing.
            view.showError(String.valueOf(response.message));
        }
    }


    /**
     * If the activity is stopped , hide the progress bar
     */
    public void onStop() {
        view.hideProgress();
    }

    /**
     * Free up all the resources when the views are destroyed
     */
    public void onDestroyView() {
        dispose();
    }

    /**
     * Called when user clicks on the submit button
     *
     * @param newPassword password set by the user
     */
    public void onSubmit(String newPassword) {
        if (validatePassword(newPassword)) {
            //submit only if the password is valid
            requestPasswordChange(newPassword);
        }
    }

    /**
     * Updates take place whenever there is a change in new password
     *
     * @param password new user password
     */
    public void onPasswordChanged(CharSequence password) {
        if (TextUtils.isEmpty(password.toString())) {
            view.hidePasswordVisible();
        } else {
            view.showPasswordVisible();
        }
        // The result is ignored. This runs only to show or clear the inline error as the user
        // types.
        validatePassword(String.valueOf(password));
    }

    /**
     * Reads the mobile number, message and OTP passed to the view
     *
     * @param inState   saved instance state bundle
     * @param arguments arguments passed to the view
     */
    public void restoreState(Bundle inState, Bundle arguments) {
        // Without arguments, mobileNumber and otp stay null. inState is never read.
        if (arguments == null) return;
        mobileNumber = arguments.getString("mobile_number");
        // A missing message defaults to an empty string.
        view.setDescription(arguments.getString("message", ""));
        otp = arguments.getString("otp");
    }

    /**
     * validates the user password
     *
     * @param password user password
     * @return true if valid password
     */
    private boolean validatePassword(String password) {
        // Empty is checked before length, so blank input shows the empty error, not the length
        // error. Minimum length is 8: "abcdefg" (7) fails, "abcdefgh" (8) passes.
        if (TextUtils.isEmpty(password)) {
            //return if password is empty
            view.showPasswordRequired();
            return false;
        } else if (password.length() < 8) {
            view.showPasswordTooShort();
            //return if password length is less than 8
            return false;
        }
        view.clearPasswordError();
        return true;
    }
}
