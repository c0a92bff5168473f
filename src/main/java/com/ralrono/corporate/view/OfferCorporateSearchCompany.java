/*
 * Fragment for finding the user's company or registering a new one. onCreate builds a Dagger
 * component around this view and injects into it. onViewCreated binds the widgets, wires the Rx
 * streams, and then lets CompanyPresenter2 initialise from saved state and arguments. Search text
 * is debounced into presenter.filterCompanies, the presenter supplies the results adapter, and the
 * five registration fields are combined into one validity stream that is handed to the presenter.
 * Clicks, activity results and view teardown go to the presenter, which toggles progress, the
 * form, the clear button and per-field errors through the view methods here.
 */
package com.ralrono.corporate.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.corporate.contract.CompanySearchContract;
import com.ralrono.corporate.di.DaggerSearchCompanyComponent;
import com.ralrono.corporate.di.SearchCompanyModule;
import com.ralrono.corporate.presenter.CompanyPresenter2;
import com.ralrono.listener.FocusListener;
import com.ralrono.location.model.Locality;
import com.ralrono.utils.AppUtils2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function5;

import java.util.concurrent.TimeUnit;

public class OfferCorporateSearchCompany extends Fragment implements View.OnClickListener, CompanySearchContract.CompanySearchView {
    /**
     * Receives every user action and Rx subscription from this view, so it must exist before
     * onViewCreated runs.
     */
    protected CompanyPresenter2 presenter;
    private View progressView;
    private EditText searchEdit;
    private ImageButton clearButton;
    private RecyclerView resultsList;
    private View companyDetailForm;
    private TextInputLayout companyNameLayout;
    private EditText companyNameEdit;
    private TextInputLayout websiteLayout;
    private EditText websiteEdit;
    private TextInputLayout addressLayout;
    private EditText addressEdit;
    private TextInputLayout landmarkLayout;
    private EditText landmarkEdit;
    private TextInputLayout pincodeLayout;
    private EditText pincodeEdit;
    /**
     * Modal progress dialog, created on first use in showProgressDialog and reused for later
     * shows.
     */
    private Dialog progressDialog;

    /**
     * Android recreates fragments through this no-argument constructor, so any input has to come
     * through getArguments.
     */
    public OfferCorporateSearchCompany() {
        // Required empty public constructor
    }

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view exists, so the presenter is ready when bindViews hands it its
        // streams and disposables.
        DaggerSearchCompanyComponent.builder()
                .setAppComponent(RalronoApp.getInstance().getAppComponent())
                .setModule(new SearchCompanyModule(this))
                .build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_company_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Binding comes first because the Rx pipelines, the list and the form fields must exist
        // before the presenter starts pushing state into them.
        presenter.initialize(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        // Keeps the soft keyboard hidden when the screen opens. The setting applies to the host
        // activity's whole window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        clearButton = (ImageButton) view.findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        progressView = view.findViewById(R.id.progress_layout);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        // A tap on the surrounding layout hides the keyboard; see onClick.
        linearLayout.setOnClickListener(this);

        companyNameLayout = (TextInputLayout) view.findViewById(R.id.textLayoutCompanyName);
        companyNameEdit = (EditText) view.findViewById(R.id.edtCompanyName);
        companyNameEdit.setOnFocusChangeListener(new FocusListener());
        websiteLayout = (TextInputLayout) view.findViewById(R.id.textLayoutCompanyWebsite);
        websiteEdit = (EditText) view.findViewById(R.id.edtCompanyWebsite);
        websiteEdit.setOnFocusChangeListener(new FocusListener());
        addressLayout = (TextInputLayout) view.findViewById(R.id.textLayoutOfficeAddress);
        addressEdit = (EditText) view.findViewById(R.id.edtOfficeAddress);
        addressEdit.setOnFocusChangeListener(new FocusListener());
        landmarkLayout = (TextInputLayout) view.findViewById(R.id.textLayoutOfficeLandmark);
        landmarkEdit = (EditText) view.findViewById(R.id.edtOfficeLandmark);
        landmarkEdit.setOnFocusChangeListener(new FocusListener());
        pincodeLayout = (TextInputLayout) view.findViewById(R.id.textLayoutOfficePincode);
        pincodeEdit = (EditText) view.findViewById(R.id.edtOfficePincode);
        // The pincode field works as a button. It cannot take focus or show a cursor, so a tap
        // fires onClick, which opens the location picker, and its text arrives only through
        // setPincode.
        pincodeEdit.setOnClickListener(this);
        pincodeEdit.setClickable(true);
        pincodeEdit.setFocusable(false);
        pincodeEdit.setFocusableInTouchMode(false);
        pincodeEdit.setCursorVisible(false);

        view.findViewById(R.id.btn_register).setOnClickListener(this);


        resultsList = (RecyclerView) view.findViewById(R.id.recyclerView);
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Not focusable, so the list does not pull focus away from the text fields.
        resultsList.setFocusable(false);

        companyDetailForm = view.findViewById(R.id.rl_company_detail_form);
        // Both prompt labels start hidden here, whatever the layout declares.
        view.findViewById(R.id.tvSearchYourCompany).setVisibility(View.GONE);
        view.findViewById(R.id.tvEnterYourCompany).setVisibility(View.GONE);

        // Search pipeline: skipInitialValue ignores the text present at subscription, and debounce
        // waits until typing pauses for 400 ms and emits only the last value. observeOn then moves
        // delivery back to the main thread, because debounce emits on RxJava's computation
        // scheduler. Typing "ab" and then "abc" within 400 ms sends only "abc".
        searchEdit = (EditText) view.findViewById(R.id.edt_search);
        // filter companies as the search text changes
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(searchEdit)
                .skipInitialValue()
                .debounce(400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharSequence>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The presenter holds the Disposable, so only it can cancel this
                        // subscription; nothing in this fragment disposes it.
                        presenter.addDisposable(d);
                    }

                    @Override
                    public void onNext(CharSequence charSequence) {
                        sendSearchQuery(charSequence);
                    }

                    // Empty text passes through too, so clearSearchText's setText("") also reaches
                    // filterCompanies after the debounce.
                    public void sendSearchQuery(CharSequence charSequence) {
                        presenter.filterCompanies(charSequence);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Each form field gives a stream of its text changes that skips the value present at
        // subscription.
        Observable<CharSequence> companyNameObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(companyNameEdit)
                .skipInitialValue();

        Observable<CharSequence> websiteObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(websiteEdit)
                .skipInitialValue();

        Observable<CharSequence> addressObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(addressEdit)
                .skipInitialValue();

        Observable<CharSequence> landmarkObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(landmarkEdit)
                .skipInitialValue();

        Observable<CharSequence> pincodeObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(pincodeEdit)
                .skipInitialValue();

        // Because each source skips its initial value, combineLatest emits only after all five
        // fields have changed at least once. After that it re-evaluates on every change, using
        // each field's latest text. distinctUntilChanged drops repeats, so a run of true, true,
        // false emits just true and then false.
        Observable<Boolean> formValidityObservable = Observable.combineLatest(companyNameObservable, websiteObservable, addressObservable, landmarkObservable, pincodeObservable,
                new Function5<CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {

                    @Override
                    public Boolean apply(CharSequence name, CharSequence url, CharSequence address, CharSequence landmark, CharSequence locality) throws Exception {
                        // All five validators run on every change, with no short-circuit, so each
                        // field is checked even when an earlier one is invalid.
                        boolean nameIsValid = presenter.validateName(name);
                        boolean urlIsValid = presenter.validateUrl(url);
                        boolean addIsValid = presenter.validateAddress(address);
                        boolean landIsValid = presenter.validateLandmark(landmark);
                        // The fifth value is the pincode field's text, named locality here.
                        boolean localIsValid = presenter.validateLocality(locality);

                        return nameIsValid && urlIsValid && addIsValid && landIsValid && localIsValid;
                    }
                })
                .distinctUntilChanged();
        // The fragment does not subscribe to this stream itself; what is done with it is up to the
        // presenter.
        presenter.observeFormValidity(formValidityObservable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard each time the fragment pauses, so it does not stay open over whatever
        // comes next.
        AppUtils2.hideKeyboard(getActivity(), searchEdit);
    }


    @Override
    public void onClick(View v) {
        // btn_register passes the raw Editable contents of all five fields. Clicks on ids that are
        // not listed are ignored.
        switch (v.getId()) {
            case R.id.btn_register:
                presenter.submitRegistration(companyNameEdit.getText(), websiteEdit.getText(), addressEdit.getText(), landmarkEdit.getText(), pincodeEdit.getText());
                break;
            case R.id.clear:
                presenter.clearInputs();
                break;
            case R.id.edtOfficePincode:
                presenter.openLocationPicker();
                break;
            case R.id.linearLayout:
                AppUtils2.hideKeyboard(getActivity(), companyNameEdit);
                break;
        }
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#setResultsAdapter(android.support.v7.widget.RecyclerView.Adapter)
     */
    @Override
    public void setResultsAdapter(RecyclerView.Adapter adapter) {
        // The presenter builds the adapter; this view only attaches it to the list.
        resultsList.setAdapter(adapter);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showProgress()
     */
    @Override
    public void showProgress() {
        // The isAdded check skips widget updates once the fragment is detached; hideProgress uses
        // the same check.
        if (isAdded()) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#hideProgress()
     */
    @Override
    public void hideProgress() {
        if (isAdded()) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Hide company detail form layout.
     */
    @Override
    public void hideCompanyDetailForm() {
        // Only visibility changes; text typed into the form fields stays in place while it is
        // hidden.
        companyDetailForm.setVisibility(View.GONE);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showCompanyDetailForm()
     */
    @Override
    public void showCompanyDetailForm() {
        companyDetailForm.setVisibility(View.VISIBLE);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showClearButton()
     */
    @Override
    public void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#hideClearButton()
     */
    @Override
    public void hideClearButton() {
        clearButton.setVisibility(View.GONE);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showCompanyNameError()
     */
    @Override
    public void showCompanyNameError() {
        // Shows a localized error under the company name field; clearCompanyNameError removes it.
        companyNameLayout.setError(getString(R.string.MSG_ENTER_company_NAME));
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#clearCompanyNameError()
     */
    @Override
    public void clearCompanyNameError() {
        // setError(null) removes the message, and setErrorEnabled(false) also gives back the space
        // TextInputLayout had reserved for the error line.
        companyNameLayout.setError(null);
        companyNameLayout.setErrorEnabled(false);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showWebsiteRequired()
     */
    @Override
    public void showWebsiteRequired() {
        // The website field has two messages, one for an empty value and one for an invalid value
        // (showInvalidWebsite). Setting either replaces the other.
        websiteLayout.setError(getString(R.string.MSG_ENTER_website));
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showInvalidWebsite()
     */
    @Override
    public void showInvalidWebsite() {
        websiteLayout.setError(getString(R.string.MSG_VALID_website));
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#clearWebsiteError()
     */
    @Override
    public void clearWebsiteError() {
        websiteLayout.setError(null);
        websiteLayout.setErrorEnabled(false);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showAddressError()
     */
    @Override
    public void showAddressError() {
        addressLayout.setError(getString(R.string.MSG_ENTER_address));
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#clearAddressError()
     */
    @Override
    public void clearAddressError() {
        addressLayout.setError(null);
        addressLayout.setErrorEnabled(false);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showLandmarkError()
     */
    @Override
    public void showLandmarkError() {
        landmarkLayout.setError(getString(R.string.MSG_ENTER_landmark));
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#clearLandmarkError()
     */
    @Override
    public void clearLandmarkError() {
        landmarkLayout.setError(null);
        landmarkLayout.setErrorEnabled(false);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#showPincodeError()
     */
    @Override
    public void showPincodeError() {
        pincodeLayout.setError(getString(R.string.MSG_SELECT_PINCODE));
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#clearPincodeError()
     */
    @Override
    public void clearPincodeError() {
        pincodeLayout.setError(null);
        pincodeLayout.setErrorEnabled(false);
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#clearSearchText()
     */
    @Override
    public void clearSearchText() {
        // This fires a text change that goes through the search pipeline, so filterCompanies
        // receives "" after the 400 ms debounce.
        searchEdit.setText("");
    }

    /**
     * @see com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView#setPincode(com.ralrono.location.model.Locality)
     */
    @Override
    public void setPincode(Locality locality) {
        // Writing the locality name changes the pincode text, which also feeds the form-validity
        // stream.
        pincodeEdit.setText(locality.name);
    }

    /**
     * Show progress dialog.
     */
    @Override
    public void showProgressDialog() {
        // The dialog is created once and is not cancelable, so the back button cannot dismiss it.
        // It is shown only if not already showing, so repeated calls never stack dialogs.
        if (isAdded()) {
            if (progressDialog == null) {
                progressDialog = AppUtils2.createProgressDialog(getActivity());
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Hide progress dialog.
     */
    @Override
    public void hideProgressDialog() {
        // Does nothing when the fragment is detached, the dialog was never created, or it is
        // already hidden, so a call without an earlier show has no effect.
        if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter receives every result after the default handling and decides which request
        // codes it acts on.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each time the view is destroyed, the presenter's reload is called, not a destroy method;
        // what reload does is decided in the presenter.
        presenter.reload();
    }
}
