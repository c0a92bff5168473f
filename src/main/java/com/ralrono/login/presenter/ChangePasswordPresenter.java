/*
 * Validates a change-password form and, when it passes and a network is available, posts the
 * current, new and confirmation passwords to the change_password endpoint for the user id stored
 * in preferences. onSubmit runs the three validators in order, shows progress, builds the JSON
 * body from the injected AppPreferences, and subscribes on the IO scheduler with results observed
 * on the main thread. Each subscription is handed to addDisposable, and onDestroyView calls
 * dispose(). Responses and errors are ignored once the view is no longer added; otherwise they end
 * in hideProgress plus a dialog.
 */
package com.ralrono.login.presenter;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.login.contract.ChangePasswordContract.ChangePasswordView;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordPresenter extends BasePresenter<ChangePasswordView> {

    /**
     * When built through ChangePasswordPresenterFactory, the constructor runs first and
     * ChangePasswordPresenterInjector fills this field and preferences only afterwards, so the
     * constructor must not use them.
     */
    protected ApiService apiService;
    protected AppPreferences preferences;

    private final String tag = getClass().getName();

    /**
     * Reached from ChangePasswordPresenterFactory, which shares this package.
     */
    protected ChangePasswordPresenter(ChangePasswordView view) {
        super(view);
    }


    /**
     * Sets the title from the arguments' HeaderTitle; saved state is not read. A missing key sets
     * an empty title, and without arguments the title is left alone.
     */
    public void restoreState(Bundle savedInstanceState, Bundle arguments) {
        if (arguments != null) {
            String title = arguments.getString("HeaderTitle", "");
            view.setTitle(title);
        }
    }

    /**
     * Hides progress when the screen stops; the response handler also hides it, but only if the
     * view is still added.
     */
    public void onStop() {
        view.hideProgress();
    }

    public void onDestroyView() {
        dispose();
    }

    /**
     * A failing validator stops the submit after showing its field error. Without a network
     * nothing else happens in this method.
     */
    public void onSubmit(String currentpasswod, String newPassword, String cfmPassword) {
        if (validateForm(currentpasswod, newPassword, cfmPassword)) {
            if (AppUtils2.isNetworkAvailable(view.getHostActivity())) {
                view.showProgress();
                JsonObject commonGsonParams;
                try {
                    // The endpoint path with its {user_id} placeholder goes to the common-params
                    // helper, and the three passwords are nested under "user", giving roughly
                    // {common params..., "user": {"current_password": ..., "password": ...,
                    // "password_confirmation": ...}}.
                    commonGsonParams = AppUtils2.addCommonGsonParamsFromPrefs(preferences, null, "api/users/{user_id}/change_password.json");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("current_password", String.valueOf(currentpasswod));
                    jsonObject.addProperty("password", String.valueOf(newPassword));
                    jsonObject.addProperty("password_confirmation", String.valueOf(cfmPassword));
                    commonGsonParams.add("user", jsonObject);
                } catch (Exception e) {
                    // If anything above throws, the params are rebuilt from the host activity and
                    // the "user" object is never added, so the request still goes out without the
                    // passwords.
                    commonGsonParams = AppUtils2.addCommonGsonParams(view.getHostActivity(), null, "api/users/{user_id}/change_password.json");
                    Logger.logError(tag, String.valueOf(e.getMessage()), e);
                }
                // Reads the "UserId" key that UserSessionManager.saveUserSession writes at login,
                // through AppPreferences.getInstance rather than the injected preferences field.
                String userId = AppPreferences.getInstance(view.getHostActivity()).getString("UserId");
                // subscribeOn runs the call on the IO scheduler, and observeOn brings onNext and
                // onError back to the Android main thread, where the view may be touched.
                apiService.changePassword(userId, commonGsonParams)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ApiResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Registering here is what lets the dispose() call in
                                // onDestroyView reach this request.
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(ApiResponse response) {
                                handleResponse(response);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // isAdded is read once before the try. When it is false the error
                                // is dropped without any message, and an exception while building
                                // the dialog is logged rather than rethrown.
                                boolean isFragmentAdded = view.isAdded();
                                try {
                                    if (isFragmentAdded) {
                                        view.hideProgress();
                                        String msg;
                                        // An IOException gets the internet-error text; every other
                                        // throwable gets the generic error text.
                                        if (e instanceof IOException) {
                                            msg = view.getHostActivity().getString(R.string.MSG_INTENET_ERROR);
                                        } else {
                                            msg = view.getHostActivity().getString(R.string.common_error_msg);
                                        }
                                        AppUtils2.showErrorDialogWithFinish(msg, view.getHostActivity(), false);
                                    }
                                } catch (Exception e1) {
                                    Logger.logError(tag, String.valueOf(e1), e1);
                                }

                            }


                            @Override
                            public void onComplete() {

                            }

                            protected void handleResponse(final ApiResponse response) {

                                // Skipped entirely when the view is no longer added, so a late
                                // response neither hides progress nor opens a dialog.
                                if (view.isAdded()) {

                                    try {
                                        view.hideProgress();
                                        if (response.isSuccess()) {
                                            // The fields are cleared before the confirmation
                                            // dialog opens. The dialog's click dismisses it and
                                            // calls openHome("") only when the host is a
                                            // HomeActivity; in any other host the click does
                                            // nothing here.
                                            view.clearFields();
                                            AppUtils2.showDialogWithListener("Password changed successfully",
                                                    view.getHostActivity(), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (view.getHostActivity() instanceof HomeActivity) {
                                                                dialog.dismiss();
                                                                ((HomeActivity) view.getHostActivity()).openHome("");
                                                            }

                                                        }
                                                    }, false);

                                        } else {
                                            // A failed response shows the server's message text
                                            // unchanged.
                                            AppUtils2.showErrorDialogWithFinish(response.message,
                                                    view.getHostActivity(), false);
                                        }
                                    } catch (Exception e) {
                                        // Any exception thrown while handling the response shows a
                                        // fixed retry message and is logged.
                                        AppUtils2.showErrorDialogWithFinish("Error: Please try later!", view.getHostActivity(), false);
                                        Logger.logError(tag, String.valueOf(e), e);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Emptiness is judged by AppUtils2.isEmptyText. A pass also clears any error left from an
     * earlier attempt.
     */
    public boolean validateCurrentPassword(String currentPassword) {
        if (AppUtils2.isEmptyText(currentPassword)) {
            view.showCurrentPasswordError();
            return false;
        }
        view.hideCurrentPasswordError();
        return true;
    }

    public boolean validateNewPassword(String newPassword) {
        if (AppUtils2.isEmptyText(newPassword)) {
            view.showNewPasswordEmptyError();
            return false;
        }
        // The minimum is 8 characters: "abcdefg" (7) shows the length error, while "abcdefgh" (8)
        // passes. Emptiness is checked first, so the two errors never show together.
        if (newPassword.length() < 8) {
            view.showNewPasswordLengthError();
            return false;
        }
        view.hideNewPasswordError();
        return true;
    }

    public boolean validatePasswordConfirmation(String newPassword, String confirmPassword) {
        // The match is exact and case-sensitive, so "Secret123" against "secret123" fails. Inside
        // validateForm there is no need for a separate empty check, because an empty new password
        // has already failed.
        if (confirmPassword.equals(newPassword)) {
            view.hideConfirmPasswordError();
            return true;
        }
        view.showConfirmPasswordError();
        return false;
    }

    /**
     * The && operators short-circuit, so only the first failing field shows its error. Later
     * validators do not run, and their error states stay as they were.
     */
    private boolean validateForm(String currentPassword, String newPassword, String confirmPassword) {
        return validateCurrentPassword(currentPassword)
                && validateNewPassword(newPassword)
                && validatePasswordConfirmation(newPassword, confirmPassword);
    }

}
