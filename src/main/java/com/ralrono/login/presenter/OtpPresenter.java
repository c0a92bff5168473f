/*
 * Drives the one-time-code screen. It reads the mobile number, message and mode from the launch
 * arguments, asks the server to send or resend a code, and checks four entered digits with the
 * server. Mode 21 uses the login-code endpoint and any other mode the forgot-password endpoint;
 * mode 4 also sends back the number and code to the calling activity instead of saving a session.
 * SMS text arrives through onSmsReceived once RECEIVE_SMS is granted. Every request subscription
 * is registered with addDisposable, so dispose cancels it.
 */
package com.ralrono.login.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ralrono.R;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.listener.SmsListener;
import com.ralrono.listener.SmsReceiveCallback;
import com.ralrono.login.contract.OtpContract;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.login.session.UserSessionManager;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import java.io.IOException;
import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OtpPresenter
        extends BasePresenter<OtpContract.View2>
        implements SmsReceiveCallback
{
    /**
     * These three fields are set by OtpPresenterMembersInjector after construction, so they are
     * still null inside the constructor.
     */
    protected RalroNoDbHelper appConfig;
    protected ApiService apiService;
    protected AppPreferences sessionManager;

    /**
     * This request code must match the case in onRequestPermissionsResult, or a granted permission
     * never starts the listener.
     */
    private final int smsPermissionRequestCode = 700;
    /**
     * Stays null until restoreArguments reads it; resend and verify send whatever value is held at
     * the time.
     */
    private String mobileNumber = null;
    /**
     * Stays 0 when no arguments arrive, which selects the forgot-password title and endpoints.
     */
    private int quickViewMode = 0;
    private SmsListener smsRetriever = null;

    /**
     * Initializes the presenter object.
     *
     * @param view the view implementing the contract to which this
     *             presenter can make its requests
     */
    protected OtpPresenter(OtpContract.View2 view)
    {
        super(view);
        // The listener is created here so that requestSmsPermission and stopSmsListener always
        // have one to work with.
        smsRetriever = new SmsListener();
    }

    public void restoreArguments(Bundle savedState, Bundle arguments)
    {
        // Without arguments, the earlier number and mode are kept, but the title is still set from
        // the current mode.
        if (arguments != null)
        {
            mobileNumber = arguments.getString("mobile_number");
            view.setMessage(arguments.getString("message"));
            quickViewMode = arguments.getInt("QuickView", 0);
        }
        if (quickViewMode == 21){
            view.setTitle("OTP VERIFICATION");
        }else {
            view.setTitle("FORGOT PASSWORD");
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Only the first result is checked, since exactly one permission is requested; an
            // empty array, as when the request is cancelled, starts nothing.
            case smsPermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    smsRetriever.startListening(view.getActivity(), this);
                }
                break;
        }
    }

    public void requestSmsPermission()
    {
        if (ContextCompat.checkSelfPermission(view.getActivity(),
              Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)
        {
            //Permission is granted already, start listening for the SMS.
            smsRetriever.startListening(view.getActivity(), this);
        }
        else
        {
            //If permission is not granted, request the permission.
            view.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS},
                  smsPermissionRequestCode);
        }
    }

    public void stopSmsListener()
    {
        // Hides progress as well but cancels no request, so a pending response can still reach the
        // view afterwards.
        view.hideProgress();
        smsRetriever.stopListening(view.getActivity());
    }

    public void onRetry()
    {
        // Cancels every subscription gathered through addDisposable; no new request is started.
        dispose();
    }

    public void resendOtp()
    {
        // When offline, the resend is skipped without any message to the user.
        if (AppUtils2.isNetworkAvailable(view.getActivity()))
        {
            sendOtpRequest(mobileNumber, quickViewMode);
        }
    }

    public void submitOtp(String digitOne, String digitTwo, String digitThree, String digitFour)
    {
        view.hideKeyboard();
        validateAndVerifyOtp(digitOne, digitTwo, digitThree, digitFour);
    }

    private void sendOtpRequest(String emailId, int type)
    {
        view.showProgress();
        Observable<ApiResponse> observable;
        if (type == 21)
        {
            // The stored mobile number goes in as the identifier argument, whatever the parameter
            // name suggests.
            observable = apiService.generateLoginOtp(AppUtils2.addLocalityParams(sessionManager, appConfig, null, "api/users/generate_login_otp.json"), emailId);
        }
        else
        {
            observable = apiService.generateForgotPasswordOtp(AppUtils2.addLocalityParams(sessionManager, appConfig, null, "api/users/generate_forgot_password_otp.json"), emailId);
        }

        // The request runs on the IO scheduler and its result comes back on the main thread, where
        // the view may be touched.
        observable.subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<ApiResponse>()
          {
              @Override
              public void onSubscribe(Disposable d)
              {
                  addDisposable(d);
              }

              @Override
              public void onNext(ApiResponse response)
              {
                  handleResponse(response);
              }

              @Override
              public void onError(Throwable e)
              {
                  // The view may have been removed while the request ran, so UI calls happen only
                  // while it is still added. An IOException picks the internet message; any other
                  // error picks the generic one.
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
                      view.hideProgress();
                      // On success, the view is told the code went out and shows the server
                      // message; on failure, the server message is shown as an error.
                      if (response.isSuccess())
                      {
                          view.onOtpSent();
                          view.showMessage(String.valueOf(response.message));
                      }
                      else
                      {
                          view.showError(String.valueOf(response.message));
                      }
                  }
              }
          });
    }


    private void verifyOtp(final String email, final String otpSMS, final int type)
    {
        HashMap<String, String> params = AppUtils2.addCommonParams(view.getActivity(), null, "users/otp_confirmation.json");
        params.put("mobile_number", email);
        params.put("otp", otpSMS);

        view.showProgress();
        // The last argument is true only in mode 4. The same mode decides below whether the result
        // goes back to the caller or becomes a saved session.
        apiService.confirmOtp(AppUtils2.addLocalityParams(sessionManager, appConfig, null, "api/users/otp_confirmation.json"), email, otpSMS, type == 4).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<LoginResponse>()
          {
              @Override
              public void onSubscribe(Disposable d)
              {
                  addDisposable(d);
              }

              @Override
              public void onNext(LoginResponse response)
              {
                  handleResponse(response);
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

              public void handleResponse(LoginResponse loginResponse)
              {
                  if (view.isAdded())
                  {
                      view.hideProgress();
                      if (loginResponse.isSuccess())
                      {
                          Intent returnIntent = new Intent();
                          // In mode 4, the number, code and message are returned to the caller.
                          // Any other mode saves the login session and returns an empty intent.
                          if (type == 4)
                          {
                              returnIntent.putExtra("mobile_number", email);
                              returnIntent.putExtra("otp", otpSMS);
                              returnIntent.putExtra("message", String.valueOf(loginResponse.message));
                          }
                          else
                          {
                              UserSessionManager.saveUserSession(sessionManager,loginResponse);
                          }

                          // Both branches finish the activity with RESULT_OK, so the caller
                          // receives a result either way.
                          view.getActivity().setResult(Activity.RESULT_OK, returnIntent);
                          view.getActivity().finish();
                      }
                      else
                      {
                          view.showError(String.valueOf(loginResponse.message));
                      }
                  }
              }
          });
    }

    protected void validateAndVerifyOtp(String first, String second, String third, String fourth)
    {
        // Any blank box shows the empty error and sends nothing; for example, the digits 1, 2,
        // blank, 4 stop here.
        if (AppUtils2.isEmptyText(first) || AppUtils2.isEmptyText(second) || AppUtils2.isEmptyText(third) || AppUtils2.isEmptyText(fourth))
        {
            view.showEmptyOtpError();
        }
        else if (isNetworkAvailable())
        {
            // The digits are joined in order, so 1, 2, 3, 4 becomes the code "1234"; when offline,
            // nothing is sent and no message is shown.
            verifyOtp(mobileNumber, first + second + third + fourth, quickViewMode);
        }

    }

    protected boolean isNetworkAvailable()
    {
        return AppUtils2.isNetworkAvailable(view.getActivity());
    }

    @Override
    public void onSmsReceived(String otpMessage)
    {
        // An SMS may arrive after the view has been removed; such messages, and empty texts, are
        // ignored.
        if (!view.isAdded())
        {
            return;
        }
        else if (!TextUtils.isEmpty(otpMessage))
        {
            view.setOtp(otpMessage);
        }
    }
}
