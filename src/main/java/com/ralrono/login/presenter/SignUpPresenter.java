/*
 * Runs the sign-up screen. It validates the five form fields, then registers through either the
 * plain registration endpoint or a profile from the external profile SDK, whose callbacks arrive
 * through the two a methods. trueClient exists only when the view has the SDK button, and
 * trueProfile holds the last profile received until an error or onDestroy clears it. Plain
 * registration opens the QuickView code screen in mode 21, while profile registration saves the
 * session and finishes the activity. Subscriptions go through addDisposable so that onDestroy can
 * cancel them.
 */
package com.ralrono.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.login.contract.SignUpContract;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.login.session.UserSessionManager;
import com.ralrono.api.ApiService;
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

public class SignUpPresenter
        extends BasePresenter<SignUpContract.View2>
        implements com.truecaller.android.sdk.a
{
    /**
     * These fields are set by SignUpPresenterMembersInjector after construction, so they are null
     * inside the constructor.
     */
    protected RalroNoDbHelper appConfig;
    protected AppPreferences sessionManager;
    protected ApiService apiService;

    /**
     * The class name is used as the log tag when adding values to the profile request fails.
     */
    private final String tag = getClass().getName();
    /**
     * Created only in restoreArguments, and only when the view has a button. Otherwise it stays null.
     */
    private com.truecaller.android.sdk.c trueClient = null;
    /**
     * Stays null until a profile arrives; submitSignUp reads it to choose between plain and
     * profile registration.
     */
    private TrueProfile trueProfile;

    /**
     * Initializes the presenter object.
     *
     * @param view the view implementing the contract to which this
     *             presenter can make its requests
     */
    protected SignUpPresenter(SignUpContract.View2 view)
    {
        super(view);
    }

    public void restoreArguments(Bundle savedState, Bundle arguments)
    {
        // Everything below needs the button, so a view without one gets no client and no change to
        // its root visibility.
        if (view.getTrueButton() != null)
        {
            trueClient = new com.truecaller.android.sdk.c(view.getActivity(), this);
            view.onTrueProfileReceived(trueClient);
            // The root view is shown only when the button's a() check and the app setting both
            // pass; otherwise it is hidden.
            if (view.getTrueButton().a() && AppSettings.isTruecallerEnabled(appConfig))
            {
                view.getRootView().setVisibility(View.VISIBLE);
            }
            else
            {
                view.getRootView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on every start, so the views are initialised again each time the screen returns to the
     * foreground.
     */
    public void onStart()
    {
        view.initViews();
    }

    public void onStop()
    {

    }

    /**
     * The screen is leaving the foreground: the keyboard is put away.
     */
    public void onCancel()
    {
        view.hideKeyboard();
    }

    public void onDestroy()
    {
        // Clearing the profile makes a later submitSignUp take the plain registration path.
        dispose();
        trueProfile = null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Needs the client created in restoreArguments, to which the activity result is forwarded
        // unchanged.
        trueClient.a(requestCode, resultCode, data);
    }

    public void onProfileRestored(Parcelable parcelable)
    {
        // A restored profile goes through the same handler as a live one, so it can start
        // registration straight away.
        if (parcelable != null && parcelable instanceof TrueProfile)
        {
            a((TrueProfile) parcelable);
        }
    }

    public void openQuickView()
    {
        Intent intent = new Intent(view.getActivity(), QuickView.class);
        // Mode 25 goes both into the extra and into the request code for the started activity.
        intent.putExtra("QuickView", 25);
        view.getActivity().startActivityForResult(intent, 25);
    }

    public void submitSignUp(String userName, String userMobile, String userEmail, String userPassword, String userPasswordConfirmation)
    {
        // Validation runs first, and a failed check stops here with its error already shown.
        if (validateSignUpFields(userName, userMobile, userEmail, userPassword, userPasswordConfirmation))
        {

            if (trueProfile == null)
            {
                registerUser(userName, userMobile, userEmail, userPassword, userPasswordConfirmation);
            }
            else
            {
                // The profile is used only when its c value ends with the typed number; for
                // example, "+919876543210" ends with "9876543210". Otherwise plain registration is
                // used.
                if (trueProfile.c.endsWith(userMobile))
                {
                    registerWithTrueProfile(trueProfile, userName, userMobile, userEmail, userPassword);
                }
                else
                {
                    registerUser(userName, userMobile, userEmail, userPassword, userPasswordConfirmation);
                }
            }
        }
    }

    public void requestTrueProfile()
    {

        // Does nothing when restoreArguments found no button and so created no client.
        if (trueClient != null)
        {
            trueClient.a(view.getActivity());
        }
    }

    @Override
    public void a(TrueProfile trueProfile)
    {
        this.trueProfile = trueProfile;
        // A profile with non-empty c and k and at least one of a or b registers at once with null
        // form values. Any other profile only prefills the form.
        if (!TextUtils.isEmpty(trueProfile.c) && (!TextUtils.isEmpty(trueProfile.a) || !TextUtils.isEmpty(trueProfile.b)) && !TextUtils.isEmpty(trueProfile.k))
        {

            registerWithTrueProfile(trueProfile, null, null, null, null);
        }
        else
        {
            // Builds the name from a and b: both present gives "a b", one present gives that one
            // alone, and neither focuses the name field.
            String userNamePartial = "";
            if (!TextUtils.isEmpty(trueProfile.a))
            {
                userNamePartial = trueProfile.a;
            }
            if (!TextUtils.isEmpty(trueProfile.b))
            {
                if (TextUtils.isEmpty(userNamePartial))
                {
                    userNamePartial = trueProfile.b;
                }
                else
                {
                    userNamePartial = userNamePartial + " " + trueProfile.b;
                }
            }
            if (TextUtils.isEmpty(userNamePartial))
            {
                view.focusNameField();
            }
            else
            {
                view.setName(userNamePartial);
            }
            if (TextUtils.isEmpty(trueProfile.c))
            {
                view.focusMobileField();
            }
            else if (trueProfile.c.length() == 10)
            {
                view.setMobileNumber(trueProfile.c);
            }
            else if (trueProfile.c.length() == 13 && trueProfile.c.startsWith("+91"))
            {
                view.setMobileNumber(String.valueOf(trueProfile.c.substring(3)));
            }
            if (TextUtils.isEmpty(trueProfile.k))
            {
                view.focusEmailField();
            }
            else
            {
                view.setEmail(trueProfile.k);
            }
            // Checks whatever email the view now holds, so the email error state matches the
            // prefilled or empty field.
            validateEmail(view.getEmail());
        }

    }

    @Override
    public void a(TrueError trueError)
    {
        // Clearing the profile makes submitSignUp fall back to plain registration.
        this.trueProfile = null;
        view.showError(view.getActivity().getString(R.string.msg_could_not_get_profile));
    }

    private boolean validateSignUpFields(String userName, String userMobile, String userEmail, String userPassword, String userPasswordConfirmation)
    {
        return validateName(userName) &&
                validateMobileNumber(userMobile) &&
                validateEmail(userEmail) &&
                validatePassword(userPassword) &&
                validatePasswordConfirmation(userPassword, userPasswordConfirmation);
    }

    public boolean validateName(String name)
    {
        boolean result;
        // A name of only spaces counts as empty after trim.
        if (AppUtils2.isEmptyText(name.trim()))
        {
            view.showNameEmptyError();
            result = false;
        }
        else
        {
            view.hideNameError();
            result = true;
        }
        return result;
    }

    public boolean validateMobileNumber(String mobileNumber)
    {
        boolean result;
        if (AppUtils2.isEmptyText(mobileNumber.trim()))
        {
            view.showMobileEmptyError();
            result = false;
        }
        else if (mobileNumber.length() != 10)
        {
            view.showMobileLengthError();
            result = false;
        }
        else
        {
            view.hideMobileError();
            result = true;
        }
        return result;
    }

    public boolean validateEmail(String email)
    {
        boolean result;
        if (AppUtils2.isEmptyText(email))
        {
            view.showEmailEmptyError();
            result = false;
        }
        else if (!AppUtils2.isValidEmail(email))
        {
            view.showEmailInvalidError();
            result = false;
        }
        else
        {
            view.hideEmailError();
            result = true;
        }
        return result;
    }

    public boolean validatePassword(String password)
    {
        boolean result;
        if (AppUtils2.isEmptyText(password))
        {
            view.showPasswordEmptyError();
            result = false;
        }
        else if (password.length() < 8)
        {
            view.showPasswordLengthError();
            result = false;
        }
        else
        {
            view.hidePasswordError();
            result = true;
        }
        return result;
    }

    public boolean validatePasswordConfirmation(String password, String passwordConfirm)
    {
        boolean result;
        // The comparison is exact and case-sensitive; equals is called on the confirmation, so
        // that value must be non-null.
        if (!passwordConfirm.equals(password))
        {
            view.showPasswordMismatchError();
            result = false;
        }
        else
        {
            view.hidePasswordMismatchError();
            result = true;
        }
        return result;
    }

    private void registerUser(String userName, final String userMobile, String userEmail, String userPassword, String userPasswordConfirmation)
    {
        try
        {
            view.showProgress();
            // The form values are sent as given, on top of the common parameters read from
            // preferences.
            JsonObject params = AppUtils2.addCommonGsonParamsFromPrefs(sessionManager, null, "api/users.json");
            params.addProperty("name", userName);
            params.addProperty("mobile_number", userMobile);
            params.addProperty("email", userEmail);
            params.addProperty("password", userPassword);
            params.addProperty("password_confirmation", userPasswordConfirmation);
            apiService.registerUser(params).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<ApiResponse>()
              {
                  @Override
                  public void onSubscribe(Disposable d)
                  {
                      addDisposable(d);
                  }

                  @Override
                  public void onNext(ApiResponse apiResponse)
                  {
                      handleResponse(apiResponse);
                  }

                  @Override
                  public void onError(Throwable e)
                  {
                      if (view.isAdded())
                      {
                          view.hideProgress();
                          String msg = e instanceof IOException ? view.getActivity().getString(R.string.internet_error_msg) : view.getActivity().getString(R.string.common_error_msg);
                          view.showError(msg);
                      }
                  }

                  @Override
                  public void onComplete()
                  {

                  }

                  public void handleResponse(ApiResponse response)
                  {
                      if (view.isAdded())
                      {
                          try
                          {
                              view.hideProgress();
                              if (response.isSuccess())
                              {
                                  // Success does not log in here. It opens QuickView in mode 21
                                  // with the number and a message, under request code 3; mode 21
                                  // is the value OtpPresenter treats as a login code.
                                  Intent intent = new Intent(view.getActivity(), QuickView.class);
                                  intent.putExtra("QuickView", 21);
                                  intent.putExtra("mobile_number", userMobile);
                                  intent.putExtra("message", view.getActivity().getString(R.string.forgot_description) + userMobile);
                                  view.getActivity().startActivityForResult(intent, 3);

                                  RalronoApp.getInstance().trackEvent(
                                        view.getActivity().getString(R.string.ga_screen_sign_up),
                                        "Api_Response",
                                        "Sign_up",
                                        "Success",
                                        1L);

                                  HashMap<String, Object> breadCrumbObjects = new HashMap<>();
                                  RalronoApp.getInstance().trackWebEngageEvent(view.getActivity().getString(R.string.we_screen_sign_up),
                                        "Sign_up", breadCrumbObjects);

                                  RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_sign_up);
                              }
                              else
                              {
                                  view.showError(response.message);
                              }
                          }
                          catch (Exception e)
                          {
                              view.showError(view.getActivity().getString(R.string.common_error_msg));
                          }
                      }
                  }
              });
        }
        catch (Exception e)
        {
            view.hideProgress();
        }
    }

    private void registerWithTrueProfile(TrueProfile trueProfile, String userName, final String userMobile, String userEmail, String userPassword)
    {

        // When offline, nothing happens: no progress is shown and no message appears.
        if (AppUtils2.isNetworkAvailable(view.getActivity()))
        {
            view.showProgress();
            RalronoApp.getInstance().trackEvent(
                  view.getActivity().getString(R.string.ga_screen_sign_up),
                  view.getActivity().getString(R.string.ga_category_sign_up),
                  view.getActivity().getString(R.string.ga_action_sign_up_with_true_caller),
                  view.getActivity().getString(R.string.ga_label_request), 1L);
            // The profile's r, s and t values go at the top level as payload, signature and
            // signature_algorithm. The form values nest under "user"; when called from
            // a(TrueProfile), those form values are all null.
            JsonObject params = AppUtils2.addCommonGsonParamsFromPrefs(sessionManager, null, "api/v1/users.json");
            try
            {
                params.addProperty("payload", trueProfile.r);
                params.addProperty("signature", trueProfile.s);
                params.addProperty("signature_algorithm", trueProfile.t);
            }
            catch (Exception e)
            {
                Logger.logError(tag, String.valueOf(e.getMessage()), e);
            }
            try
            {
                JsonObject params2 = new JsonObject();
                params2.addProperty("name", userName);
                params2.addProperty("mobile_number", userMobile);
                params2.addProperty("email", userEmail);
                params2.addProperty("password", userPassword);
                params.add("user", params2);
            }
            catch (Exception e)
            {
                Logger.logError(tag, String.valueOf(e.getMessage()), e);
            }
            apiService.createUser(params).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<LoginResponse>()
              {
                  @Override
                  public void onSubscribe(Disposable d)
                  {
                      addDisposable(d);
                  }

                  @Override
                  public void onNext(LoginResponse loginResponse)
                  {
                      handleResponse(loginResponse);
                  }

                  @Override
                  public void onError(Throwable e)
                  {
                      if (view.isAdded())
                      {
                          view.hideProgress();
                          String msg = e instanceof IOException ? view.getActivity().getString(R.string.internet_error_msg) : view.getActivity().getString(R.string.common_error_msg);
                          view.showError(msg);
                      }
                  }

                  @Override
                  public void onComplete()
                  {

                  }

                  public void handleResponse(LoginResponse response)
                  {
                      if (view.isAdded())
                      {
                          view.hideProgress();
                          if (response.isSuccess())
                          {
                              // Success saves the session and finishes with RESULT_OK, whereas
                              // plain registration goes on through the code screen.
                              UserSessionManager.saveUserSession(sessionManager,response);

                              RalronoApp.getInstance().trackEvent(
                                    view.getActivity().getString(R.string.ga_screen_sign_up),
                                    view.getActivity().getString(R.string.ga_category_sign_up),
                                    view.getActivity().getString(R.string.ga_action_sign_up_with_true_caller),
                                    view.getActivity().getString(R.string.ga_label_success), 1L);
                              view.getActivity().setResult(Activity.RESULT_OK, new Intent());
                              view.getActivity().finish();
                          }
                          else
                          {
                              view.showError(String.valueOf(response.message));
                          }
                      }
                  }
              });
        }
    }
}
