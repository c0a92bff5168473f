/*
 * Hosts a change-password form with current, new and confirmation fields and delegates all
 * decisions to an injected ChangePasswordPresenter. The presenter is injected in onCreate and must
 * exist before onViewCreated binds the views, hands over state and wires the text streams. Edits
 * to the three fields are merged into one boolean form-validity stream for the presenter, while
 * clicks and the stop and destroy-view lifecycle events are forwarded to it. The remaining methods
 * are view callbacks the presenter uses to show progress, set the screen title and set or clear
 * per-field errors.
 */
package com.ralrono.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.contract.ChangePasswordContract.ChangePasswordView;
import com.ralrono.login.injection.ChangePasswordModule;
import com.ralrono.login.injection.DaggerChangePasswordComponent;
import com.ralrono.login.presenter.ChangePasswordPresenter;
import com.ralrono.utils.AppUtils2;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.functions.Function3;

public class ChangePassword extends Fragment implements View.OnClickListener, ChangePasswordView {
    @Inject
    protected ChangePasswordPresenter presenter;
    private EditText oldPassword, newPassword, confirmPassword;
    private TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private Dialog progressDialog = null;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, before onViewCreated, because the presenter field is dereferenced
        // as soon as the views are bound.
        DaggerChangePasswordComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .module(new ChangePasswordModule(this))
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before restoreState so that the bound fields exist if the presenter
        // calls back into this view while restoring.
        bindViews(view);
        presenter.restoreState(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        // Tapping the background layout reaches onClick, which hides the keyboard.
        view.findViewById(R.id.main_content).setOnClickListener(this);
        oldPasswordLayout = view.findViewById(R.id.tip_old_password);
        newPasswordLayout = view.findViewById(R.id.tip_new_password);
        confirmPasswordLayout = view.findViewById(R.id.tip_confirm_password);
        oldPassword = view.findViewById(R.id.old_password);
        newPassword = view.findViewById(R.id.new_password);
        confirmPassword = view.findViewById(R.id.confirm_password);
        view.findViewById(R.id.btn_send).setOnClickListener(this);

        //get stream for all the text fields
        Observable<CharSequence> oldPasswordChanges = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(oldPassword).skipInitialValue();
        // skipInitialValue drops the text each field already holds at subscription, so only real
        // edits reach the streams below.
        Observable<CharSequence> newPasswordChanges = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(newPassword).skipInitialValue();
        Observable<CharSequence> confirmPasswordChanges = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(confirmPassword).skipInitialValue();

        //combine these streams into a single validity stream for the presenter
        presenter.observeFormValidity(
                Observable.combineLatest(
                        oldPasswordChanges,
                        newPasswordChanges,
                        confirmPasswordChanges,
                        new Function3<CharSequence, CharSequence, CharSequence, Boolean>() {
                            @Override
                            public Boolean apply(CharSequence oldPassword, CharSequence newPassword, CharSequence confirmPassword) throws Exception {
                                // combineLatest emits only once all three fields have been edited
                                // at least once; typing only in the old and new fields yields no
                                // emission. Each validator is evaluated into its own variable
                                // first, so all three run on every emission instead of being cut
                                // short by &&.
                                boolean isValidOldPassword = presenter.validateCurrentPassword(String.valueOf(oldPassword));
                                boolean isValidNewPassword = presenter.validateNewPassword(String.valueOf(newPassword));
                                boolean isValidConfirmPassword = presenter.validatePasswordConfirmation(String.valueOf(newPassword), String.valueOf(confirmPassword));
                                // distinctUntilChanged downstream reduces the per-keystroke
                                // results to changes only, so results false, false, true, true
                                // reach the presenter as false, true.
                                return isValidOldPassword && isValidNewPassword && isValidConfirmPassword;
                            }
                        })
                        .distinctUntilChanged()
        );

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // The raw text of all three fields is sent; whether to submit is left to the
                // presenter.
                presenter.onSubmit(oldPassword.getText().toString(), newPassword.getText().toString(), confirmPassword.getText().toString());
                break;
            case R.id.main_content:
                // The new-password field is passed to AppUtils2.hideKeyboard as the anchor view.
                AppUtils2.hideKeyboard(getActivity(), newPassword);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroyView();
    }


    @Override
    public void showProgress() {
        // getActivity is null once the fragment is detached, so progress is not shown then.
        if (!isAdded()) return;
        // The dialog is created once, made non-cancelable so the back key cannot dismiss it, and
        // reused by later calls.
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
        // A null dialog means progress was never shown, so there is nothing to dismiss.
        if (!isAdded() || progressDialog == null) return;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void clearFields() {
        // setText fires the text watchers, so each cleared field emits an empty value into the
        // validity stream and the validators run again.
        oldPassword.setText("");
        confirmPassword.setText("");
        newPassword.setText("");
    }

    @Override
    public void showCurrentPasswordError() {
        oldPasswordLayout.setError(getString(R.string.MSG_ENTER_PASSWORD));
    }

    @Override
    public void hideCurrentPasswordError() {
        // Disabling the error after clearing it also removes the space TextInputLayout reserves
        // for the error text.
        oldPasswordLayout.setError(null);
        oldPasswordLayout.setErrorEnabled(false);
    }

    @Override
    public void showNewPasswordEmptyError() {
        newPasswordLayout.setError(getString(R.string.MSG_ENTER_PASSWORD));
    }

    @Override
    public void showNewPasswordLengthError() {
        newPasswordLayout.setError(((getString(R.string.msg_password_minimum_length))));
    }

    @Override
    public void hideNewPasswordError() {
        newPasswordLayout.setError(null);
        newPasswordLayout.setErrorEnabled(false);
    }

    @Override
    public void hideConfirmPasswordError() {
        confirmPasswordLayout.setError(null);
        confirmPasswordLayout.setErrorEnabled(false);
    }

    @Override
    public void showConfirmPasswordError() {
        confirmPasswordLayout.setError(((getString(R.string.msg_pwd_confirm_pwd_no_match))));
    }

    @Override
    public void setTitle(String str) {
        // Each supported host exposes setTitle with a different parameter order; any other host
        // leaves the title unchanged.
        if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).setTitle(str, false);
        } else if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setTitle(false, str);
        }
    }


}
