/*
 * Fragment screen where the user types a four-character one-time code into four single-character
 * boxes, with the presenter deciding what each action does. onCreate builds an injection component
 * that fills presenter, and onViewCreated binds the views before handing the saved state and
 * arguments to the presenter. Text watchers move focus from box to box as each character is typed;
 * continue submits the four trimmed box values and resend asks the presenter for a new code. The
 * start and stop callbacks request SMS permission and stop the SMS listener, and the presenter
 * answers through the View2 methods.
 */
package com.ralrono.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.contract.OtpContract;
import com.ralrono.login.injection.DaggerOtpConfirmationComponent;
import com.ralrono.login.injection.OtpConfirmationModule;
import com.ralrono.login.presenter.OtpPresenter;
import com.ralrono.utils.AppUtils2;

import javax.inject.Inject;

public class OtpConfirmation extends Fragment implements View.OnClickListener, OtpContract.View2 {

    /**
     * Filled by the injection component in onCreate; any call into it before onCreate would hit
     * null.
     */
    @Inject
    protected OtpPresenter presenter;

    /**
     * Created lazily on the first showProgress and reused afterwards, so repeated show and hide
     * calls share one dialog.
     */
    private Dialog progressDialog = null;
    private EditText otpBox1;
    private EditText otpBox2;
    private EditText otpBox3;
    private EditText otpBox4;
    private TextView descriptionView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens in onCreate so presenter is set before onViewCreated and the later
        // lifecycle callbacks use it. The module receives this fragment as the view.
        DaggerOtpConfirmationComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .module(new OtpConfirmationModule(this))
                .build()
                .inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Runs after bindViews because the presenter may at once call setMessage or setOtp, which
        // need the boxes and the description bound.
        presenter.restoreArguments(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        otpBox1 = view.findViewById(R.id.otp1);
        otpBox2 = view.findViewById(R.id.otp2);
        otpBox3 = view.findViewById(R.id.otp3);
        otpBox4 = view.findViewById(R.id.otp4);
        descriptionView = view.findViewById(R.id.description);
        view.findViewById(R.id.resend).setOnClickListener(this);
        view.findViewById(R.id.continue_btn).setOnClickListener(this);
        // Each watcher holds its own box, so afterTextChanged can tell which box changed and pass
        // focus to the next one.
        otpBox1.addTextChangedListener(new OtpTextWatcher(otpBox1));
        otpBox2.addTextChangedListener(new OtpTextWatcher(otpBox2));
        otpBox3.addTextChangedListener(new OtpTextWatcher(otpBox3));
        otpBox4.addTextChangedListener(new OtpTextWatcher(otpBox4));
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.requestSmsPermission();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stopSmsListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onRetry();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the presenter, which asked for SMS permission in onStart, receives the
        // user's answer.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resend:
                presenter.resendOtp();
                break;
            case R.id.continue_btn:
                // Each box is trimmed separately, so a box holding only a space arrives as an
                // empty string. The presenter decides whether to call showEmptyOtpError.
                presenter.submitOtp(otpBox1.getText().toString().trim(), otpBox2.getText().toString().trim(), otpBox3.getText().toString().trim(), otpBox4.getText().toString().trim());
                break;
        }
    }

    @Override
    public void setMessage(String number) {
        descriptionView.setText(number);
    }

    @Override
    public void hideKeyboard() {
        // Hides only the soft keyboard, using otpBox1 as the anchor. The progress dialog is
        // dismissed in hideProgress.
        AppUtils2.hideKeyboard(getActivity(), otpBox1);
    }

    @Override
    public void onOtpSent() {
        // Clearing a box fires its watcher with length 0, which moves no focus, so focus ends on
        // otpBox1 only through the requestFocus below.
        otpBox1.setText("");
        otpBox2.setText("");
        otpBox3.setText("");
        otpBox4.setText("");
        otpBox1.setFocusableInTouchMode(true);
        otpBox1.setFocusable(true);
        otpBox1.requestFocus();
    }

    @Override
    public void showEmptyOtpError() {
        showError(getString(R.string.otp_error));
    }

    /**
     * Focus moves only when the box holds exactly one character. Typing "7" into otpBox1 gives
     * length 1 and sends focus to otpBox2, while deleting back to empty leaves focus where it is.
     */
    private void moveFocusFromOtp1() {
        if (otpBox1.getText().toString().length() == 1) {
            otpBox2.setFocusableInTouchMode(true);
            otpBox2.setFocusable(true);
            otpBox2.requestFocus();
        }
    }

    private void moveFocusFromOtp2() {
        if (otpBox2.getText().toString().length() == 1) {
            otpBox3.setFocusableInTouchMode(true);
            otpBox3.setFocusable(true);
            otpBox3.requestFocus();
        }
    }

    private void moveFocusFromOtp3() {
        if (otpBox3.getText().toString().length() == 1) {
            otpBox4.setFocusableInTouchMode(true);
            otpBox4.setFocusable(true);
            otpBox4.requestFocus();
        }
    }

    @Override
    public void setOtp(String otp) {
        // A non-empty otp must hold at least four characters, and only the first four are used,
        // one per box. For "4821", box one gets "4" and box four gets "1". Each setText fires that
        // box's watcher, carrying focus along to otpBox4.
        if (!otp.isEmpty()) {
            otpBox1.setText(String.valueOf(otp.charAt(0)));
            otpBox2.setText(String.valueOf(otp.charAt(1)));
            otpBox3.setText(String.valueOf(otp.charAt(2)));
            otpBox4.setText(String.valueOf(otp.charAt(3)));
        }
    }

    @Override
    public void showProgress() {
        if (isAdded()) {
            // Guarded by isAdded because the dialog is built from getActivity.
            // setCancelable(false) stops the user from dismissing it with back.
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
        // Does nothing when the dialog was never created or is already hidden.
        if (isAdded()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // Alerts go through the host activity only when it implements QuickView; otherwise the
        // message is dropped.
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).showAlert("success", message);
    }

    @Override
    public void showError(String error) {
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).showAlert("error", error);
    }

    @Override
    public void setTitle(String error) {
        // The text is shown as the toolbar title.
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).setToolbarTitle(error, false);
    }

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    // Moves focus to the next box once a digit has been entered.
    private class OtpTextWatcher implements TextWatcher {
        /**
         * The box this watcher was attached to, used to decide which box focus moves from.
         */
        private EditText editText;

        private OtpTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // otpBox4 has no case, so typing the last character keeps focus there.
            switch (editText.getId()) {
                case R.id.otp1:
                    moveFocusFromOtp1();
                    break;
                case R.id.otp2:
                    moveFocusFromOtp2();
                    break;
                case R.id.otp3:
                    moveFocusFromOtp3();
                    break;
            }
        }
    }
}
