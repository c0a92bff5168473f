/*
 * Form fragment for entering a new address or editing an existing one, with live validation
 * handled by an injected AddressFormPresenter. Three tabs at fixed positions choose the address
 * title. Five text fields feed a combined RxBinding stream, and the presenter's validators decide
 * whether the form is valid. Save sends the raw field texts to submitAddress, and a tap on the
 * locality field asks the presenter for a new locality. The presenter updates the screen through
 * View2 callbacks; most of them set or clear the error of one text layout, and the callback names
 * do not indicate which one, so each is noted below.
 */
package com.ralrono.address.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.address.di.AddAddressModule;
import com.ralrono.address.di.DaggerAddAddressComponent;
import com.ralrono.address.presenter.AddAddressContract;
import com.ralrono.address.presenter2.AddressFormPresenter;
import com.ralrono.location.model.Address;
import com.ralrono.location.model.Locality;
import com.ralrono.listener.FocusListener;
import com.ralrono.utils.AppUtils2;
import com.ralrono.widget.ClearTextTouchListener;

import io.reactivex.Observable;

public class AddAddress extends Fragment implements View.OnClickListener, AddAddressContract.View2 {

  private TabLayout tabLayout;
  private EditText nameEditText, pincodeEditText, addressEditText, landmarkEditText,
      mobileEditText;
  private TextInputLayout nameLayout, pincodeLayout, addressLayout, landmarkLayout, mobileLayout;
  private TextView saveButton;
  private Dialog progressDialog;

  /**
   * Assigned by AddAddressMembersInjector before onViewCreated runs.
   */
  protected AddressFormPresenter presenter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DaggerAddAddressComponent.builder().setAppComponent(RalronoApp.getInstance().getAppComponent())
        .setModule(new AddAddressModule(this)).build().inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_add_address, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    // initViews must run first because it binds validation to the presenter and assigns the fields
    // every callback uses.
    presenter.onCreate(savedInstanceState, getArguments());
  }

  private void initViews(View view) {
    tabLayout = view.findViewById(R.id.tabs);
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    // Tabs are added in the fixed order 0 home, 1 office, 2 other; getAddressId, showAddress and
    // hideProgress depend on these positions.
    initTabs();


    // A single touch listener is shared by four fields; the locality field does not get it because
    // it responds to clicks only.
    ClearTextTouchListener touchListener = new ClearTextTouchListener();

    nameLayout = view.findViewById(R.id.textLayoutName);
    nameEditText = view.findViewById(R.id.edtName);
    nameEditText.setOnFocusChangeListener(new FocusListener());
    nameEditText.setOnTouchListener(touchListener);

    addressLayout = view.findViewById(R.id.textLayoutAddress);
    addressEditText = view.findViewById(R.id.edtAddress);
    addressEditText.setOnFocusChangeListener(new FocusListener());
    addressEditText.setOnTouchListener(touchListener);
    // Focus is requested at once and again from a Runnable posted to the field, which runs later
    // on the UI thread, so the address field ends up focused after the layout's own request.
    addressEditText.setFocusableInTouchMode(true);
    addressEditText.setFocusable(true);
    addressEditText.requestFocus();
    addressLayout.requestFocus();
    addressEditText.post(new Runnable() {
      @Override
      public void run() {
        addressEditText.requestFocus();
      }
    });

    landmarkLayout = view.findViewById(R.id.textLayoutLandmark);
    landmarkEditText = view.findViewById(R.id.edtLandmark);
    landmarkEditText.setOnFocusChangeListener(new FocusListener());
    landmarkEditText.setOnTouchListener(touchListener);

    mobileLayout = view.findViewById(R.id.textLayoutMobile);
    mobileEditText = view.findViewById(R.id.edtMobile);
    mobileEditText.setOnFocusChangeListener(new FocusListener());
    mobileEditText.setOnTouchListener(touchListener);

    pincodeLayout = view.findViewById(R.id.textLayoutPincode);
    pincodeEditText = view.findViewById(R.id.edtPincode);
    // The locality field is clicked rather than typed into; a click goes to onChangeLocation.
    pincodeEditText.setOnClickListener(this);

    // skipInitialValue drops the current text, and combineLatest emits only after every field has
    // emitted, so nothing is validated until each of the five fields has changed at least once.
    Observable<CharSequence> nameChangeObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(nameEditText).skipInitialValue();
    Observable<CharSequence> pincodeEditTextObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(pincodeEditText).skipInitialValue();
    Observable<CharSequence> addressEditChangeObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(addressEditText).skipInitialValue();
    Observable<CharSequence> landmarkObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(landmarkEditText).skipInitialValue();
    Observable<CharSequence> mobileEditTextChangeObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(mobileEditText).skipInitialValue();

    // Runs every field validator whenever one of the fields changes
    presenter.bindValidation(Observable.combineLatest(
        nameChangeObservable,
        pincodeEditTextObservable,
        addressEditChangeObservable,
        landmarkObservable,
        mobileEditTextChangeObservable,
        new io.reactivex.functions.Function5<CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {
          // Arguments arrive in stream order: name, pincode, address, landmark, mobile; the
          // parameter names do not match them. All five validators are called before the AND, so
          // every field's error state is updated even when an earlier field is invalid.
          @Override
          public Boolean apply(CharSequence name, CharSequence titleNumber, CharSequence email,
              CharSequence companyName, CharSequence companyAddress) throws Exception {

            boolean isNameValid = presenter.validateName(String.valueOf(name));
            boolean isTitleNumberValid = presenter.validateTitle(String.valueOf(titleNumber));
            boolean isEmailValid = presenter.validateAddress(String.valueOf(email));
            boolean isCompanyNameValid = presenter.validateLandmark(String.valueOf(companyName));
            boolean isCompanyAddressValid = presenter.validateMobile(String.valueOf(companyAddress));

            return (isNameValid && isTitleNumberValid && isEmailValid && isCompanyNameValid
                && isCompanyAddressValid);

          }
        }).distinctUntilChanged());

    LinearLayout mainLayout = view.findViewById(R.id.main_layout);
    // A tap on the background hides the soft keyboard.
    mainLayout.setOnClickListener(this);

    saveButton = view.findViewById(R.id.btn_save);
    saveButton.setOnClickListener(this);

  }

  /**
   * Each tab gets its own inflated view with an icon and a localized label.
   */
  private void initTabs() {
    LayoutInflater inflater = LayoutInflater.from(getActivity());

    TabLayout.Tab tab = tabLayout.newTab();
    View firstView = inflater.inflate(R.layout.tab_icon_layout, tabLayout, false);
    ImageView firstIcon = firstView.findViewById(R.id.icon);
    TextView firstSubTitle = firstView.findViewById(R.id.tv_sub_title);
    firstIcon.setImageResource(R.drawable.tab_home_indicator);
    firstSubTitle.setText(getString(R.string.home));
    tab.setCustomView(firstView);
    tabLayout.addTab(tab);

    // Create a tab icon
    tab = tabLayout.newTab();
    View secondView = inflater.inflate(R.layout.tab_icon_layout, tabLayout, false);
    ImageView secondIcon = secondView.findViewById(R.id.icon);
    TextView secondSubTitle = secondView.findViewById(R.id.tv_sub_title);
    secondIcon.setImageResource(R.drawable.tab_work_indicator);
    secondSubTitle.setText(getString(R.string.office));
    tab.setCustomView(secondView);
    tabLayout.addTab(tab);

    tab = tabLayout.newTab();
    View thirdView = inflater.inflate(R.layout.tab_icon_layout, tabLayout, false);
    ImageView thirdIcon = thirdView.findViewById(R.id.icon);
    TextView thirdSubTitle = thirdView.findViewById(R.id.tv_sub_title);
    thirdIcon.setImageResource(R.drawable.tab_other_indicator);
    thirdSubTitle.setText(getString(R.string.other));
    tab.setCustomView(thirdView);
    tabLayout.addTab(tab);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_save: {
          presenter.submitAddress(
              nameEditText.getText().toString(),
              pincodeEditText.getText().toString(),
              addressEditText.getText().toString(),
              landmarkEditText.getText().toString(),
              mobileEditText.getText().toString());
        break;
      }
      case R.id.edtPincode: {
        presenter.onChangeLocation();
        break;
      }
      case R.id.main_layout: {
        AppUtils2.hideKeyboard(getActivity(), mobileEditText);
        break;
      }
    }
  }

  /**
   * Maps the selected tab to its localized label; position -1, when no tab is selected, falls
   * through to the "other" label, as does any position of 2 or higher.
   */
  @Override
  public String getAddressId() {
    String addressId;
    int tabPosition = tabLayout.getSelectedTabPosition();

    switch (tabPosition) {
      case 0: {
        addressId = getString(R.string.home);
        break;
      }
      case 1: {
        addressId = getString(R.string.office);
        break;
      }
      default: {
        addressId = getString(R.string.other);
      }
    }
    return addressId;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    presenter.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onStop() {
    super.onStop();
    presenter.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    presenter.onDestroy();
  }

  /**
   * Only dismisses a dialog that is visible; this fragment never creates one, so the call has no
   * effect while progressDialog is null.
   */
  @Override
  public void showProgress() {
    if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void showAddress(Address address) {
    // Requires non-null addressDetails, its title, and locality, otherwise this method throws.
    mobileEditText.setText(address.addressDetails.mobile);
    nameEditText.setText(address.addressDetails.name);

    String addressId = address.addressDetails.title;
    // Case-insensitive substring match, for example "Work Place" selects tab 1 and "Flat" selects
    // tab 2; "home" is checked first.
    if (addressId.toLowerCase().contains("home")) {
      tabLayout.getTabAt(0).select();
    } else if (addressId.toLowerCase().contains("office")
        || addressId.toLowerCase().contains("work")) {
      tabLayout.getTabAt(1).select();
    } else {
      tabLayout.getTabAt(2).select();
    }

    addressEditText.setText(address.addressDetails.address);
    landmarkEditText.setText(address.addressDetails.landmark);

    // When editing, the locality is fixed. The field turns grey and can no longer be clicked or
    // focused, so onChangeLocation cannot be reached.
    pincodeEditText.setText(address.locality.name);
    pincodeEditText.setClickable(false);
    pincodeEditText.setFocusable(false);
    pincodeEditText.setFocusableInTouchMode(false);
    pincodeEditText.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.warm_grey));
    pincodeEditText.setCursorVisible(false);

    // The save button is relabelled for the edit flow; showSaveButton restores the save label.
    saveButton.setText(getString(R.string.button_update));
  }


  /**
   * Selects the office tab at position 1.
   */
  @Override
  public void hideProgress() {
    tabLayout.getTabAt(1).select();
  }

  @Override
  public void showSaveButton() {
    saveButton.setText(R.string.save_cap);
  }

  /**
   * When loading, the mobile and name fields are cleared; otherwise both are filled from the
   * presenter, mobile first.
   */
  @Override
  public void setLoading(boolean isAddressLoading) {
    if (!isAddressLoading) {
      mobileEditText.setText(presenter.getMobileNumber());
    } else {
      mobileEditText.setText("");
    }

    if (!isAddressLoading) {
      nameEditText.setText(presenter.getUserName());
    } else {
      nameEditText.setText("");
    }
  }

  @Override
  public Fragment getFragment() {
    return this;
  }

  /**
   * Only the text is set here; unlike showAddress, the field stays clickable.
   */
  @Override
  public void showLocality(Locality locality) {
    pincodeEditText.setText(locality.name);
  }

  /**
   * Messages are shown only when the host is QuickView.
   */
  @Override
  public void showMessage(String errorMessageFromServer) {
    if (getActivity() instanceof QuickView) {
      ((QuickView) getActivity()).showMessage(errorMessageFromServer, false);
    }
  }

  /**
   * Clears the name error; turning error display off frees the space the layout keeps for the
   * message.
   */
  @Override
  public void finishView() {
    nameLayout.setError(null);
    nameLayout.setErrorEnabled(false);
  }

  /**
   * Sets the name error.
   */
  @Override
  public void showEmptyState() {
    nameLayout.setError(getString(R.string.MSG_ENTER_NAME));
  }

  /**
   * Sets the locality field error.
   */
  @Override
  public void hideEmptyState() {
    pincodeLayout.setError(getString(R.string.msg_select_locality));
  }

  /**
   * Clears the locality field error.
   */
  @Override
  public void showDeleteDialog() {
    pincodeLayout.setError(null);
    pincodeLayout.setErrorEnabled(false);
  }

  /**
   * Sets the address field error.
   */
  @Override
  public void dismissDialog() {
    addressLayout.setError(getString(R.string.MSG_ENTER_address));
  }

  /**
   * Clears the address field error.
   */
  @Override
  public void enableInput() {
    addressLayout.setError(null);
    addressLayout.setErrorEnabled(false);
  }

  /**
   * Sets the landmark field error.
   */
  @Override
  public void disableInput() {
    landmarkLayout.setError(getString(R.string.MSG_ENTER_landmark));
  }

  /**
   * Clears the landmark field error.
   */
  @Override
  public void showZipCode() {
    landmarkLayout.setError(null);
    landmarkLayout.setErrorEnabled(false);
  }

  /**
   * Sets the first of two mobile error messages.
   */
  @Override
  public void hideZipCode() {
    mobileLayout.setError(getString(R.string.MSG_ENTER_MOBILE));
  }

  /**
   * Sets the second mobile error message.
   */
  @Override
  public void showSubLocality() {
    mobileLayout.setError(getString(R.string.MSG_VALID_MOBILE));
  }

  /**
   * Clears the mobile field error.
   */
  @Override
  public void hideSubLocality() {
    mobileLayout.setError(null);
    mobileLayout.setErrorEnabled(false);
  }

  @Override
  public Activity getHostActivity() {
    return super.getActivity();
  }
}
