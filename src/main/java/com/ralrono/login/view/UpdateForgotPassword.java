/*
 * Fragment for entering a new password in the forgot-password flow, with one password field, a
 * description and a proceed button. Injection in onCreate sets the presenter. onViewCreated binds
 * the views, subscribing to the field's text changes, and then lets the presenter restore state
 * from the saved bundle and the arguments. Each edit goes to presenter.onPasswordChanged and
 * proceed sends the raw text to presenter.onSubmit. The presenter answers through View2 to show or
 * clear errors, toggle the field's icon and show progress.
 */
package com.ralrono.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.contract.UpdateForgotPasswordContract;
import com.ralrono.login.injection.DaggerUpdateForgotPasswordComponent;
import com.ralrono.login.injection.UpdateForgotPasswordModule;
import com.ralrono.login.presenter.ResetPasswordPresenter;
import com.ralrono.utils.AppUtils2;
import com.ralrono.widget.ClearTextTouchListener;

import javax.inject.Inject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class UpdateForgotPassword extends Fragment implements View.OnClickListener,
        UpdateForgotPasswordContract.View2 {

    /**
     * Set in onCreate; the text-change subscriber and the click handler rely on it.
     */
    @Inject
    protected ResetPasswordPresenter presenter;

    private Dialog progressDialog = null;
    private EditText passwordField;
    private TextView descriptionView;
    private TextInputLayout passwordLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerUpdateForgotPasswordComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .module(new UpdateForgotPasswordModule(this))
                .build()
                .inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Runs after bindViews so setDescription and the error methods find their views.
        presenter.restoreState(savedInstanceState, getArguments());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is a fixed literal, not a string resource, and is set only when the host
        // implements QuickView.
        if(getActivity() instanceof QuickView)
        ((QuickView)getActivity()).setToolbarTitle("FORGOT PASSWORD", false);
    }

    private void bindViews(View view) {
        passwordField = view.findViewById(R.id.new_password);
        descriptionView = view.findViewById(R.id.update_description);
        passwordLayout = view.findViewById(R.id.inputNewPasswordText);
        view.findViewById(R.id.proceed_btn).setOnClickListener(this);
        passwordField.setOnTouchListener(new ClearTextTouchListener());
        // skipInitialValue means the starting text is not sent, so onPasswordChanged fires only on
        // edits.
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(passwordField).skipInitialValue().subscribe(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                // The subscription is handed to the presenter so it can dispose of it along with
                // its other subscriptions.
                presenter.addDisposable(d);
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull CharSequence text) {
                onPasswordChanged(text);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            private void onPasswordChanged(CharSequence text) {
                presenter.onPasswordChanged(text);
            }
        });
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
    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    @Override
    public void showPasswordVisible() {
        // Puts ic_close_gray at the field's right end; the zeros leave the other three sides
        // without a drawable.
        passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_gray, 0);
    }

    @Override
    public void hidePasswordVisible() {
        passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void showPasswordRequired() {
        passwordLayout.setError(getString(R.string.MSG_ENTER_PASSWORD));
    }

    @Override
    public void showPasswordTooShort() {
        passwordLayout.setError(getString(R.string.msg_password_minimum_length));
    }

    @Override
    public void clearPasswordError() {
        // Clears the text and turns error display off, undoing either showPasswordRequired or
        // showPasswordTooShort.
        passwordLayout.setError(null);
        passwordLayout.setErrorEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proceed_btn:
                // Sent untrimmed; checking for empty or short input is left to the presenter.
                presenter.onSubmit(passwordField.getText().toString());
                break;
        }
    }

    @Override
    public void showError(String error) {
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).showAlert("error", error);
    }

    @Override
    public void showProgress() {
        if (isAdded()) {
            // One dialog, made on the first show, not cancelable, and shown only if not already on
            // screen; hideProgress skips it when it is absent.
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
    public Activity getHostActivity() {
        return super.getActivity();
    }
}
