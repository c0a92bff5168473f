/*
 * Drives the add and edit address form. onCreate reads the launch extras to choose one of three
 * modes: editing the passed Address (QuickView 13), creating a company address (107), or creating
 * a user address. For a new address it opens LocateOnMapActivity at once. The picker result comes
 * back through onActivityResult, which fills address.locality and latLng. submitAddress then runs
 * the field validators in order and sends the matching create or update call built from those two
 * fields. Each request's Disposable goes to the base presenter, and responses only touch the view
 * while the fragment is still added.
 */
package com.ralrono.address.presenter2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.ralrono.R;
import com.ralrono.address.presenter.AddAddressContract;
import com.ralrono.address.response.AddressResponse;
import com.ralrono.api.ApiService;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.model.Address;
import com.ralrono.location.model.Locality;
import com.ralrono.location.view.LocateOnMapActivity;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

public class AddressFormPresenter extends BasePresenter<AddAddressContract.View2> {

    /**
     * Injected after construction by AddressFormPresenterMembersInjector, together with prefs and
     * apiService, so none of the three can be used from the constructor. onCreate reads this one
     * first to load the stored locality.
     */
    protected RalroNoDbHelper locationStore;
    protected AppPreferences prefs;
    protected ApiService apiService;
    /**
     * The address being added or edited: the parcelled one in mode 13, a fresh one otherwise. Its
     * locality is replaced by the picker result and, after a create, by the server's locality and
     * details.
     */
    private Address address;
    /**
     * Mode code from the "QuickView" extra, 0 if absent. 13 selects the edit branches and 107 the
     * company branches throughout this class.
     */
    private int quickView;
    /**
     * Locality saved in locationStore, loaded at onCreate. It seeds the picker's start point and
     * is the reference for the parentId check after a create. It may be null: the picker's try
     * blocks catch the failed read, and the check tests for null.
     */
    private Locality locality;
    /**
     * Coordinates sent as latitude and longitude in every request. Null means no location has been
     * chosen yet. The picker then starts from the stored locality, and cancelling the picker
     * closes the form.
     */
    private LatLng latLng = null;
    /**
     * Set only in mode 107 from the "company_id" extra, and sent with the company address.
     */
    private String companyId;

    /**
     * Protected so the Dagger factory in this package constructs it; the injected fields are still
     * null when this returns.
     */
    protected AddressFormPresenter(AddAddressContract.View2 view) {
        super(view);
    }

    @Override public void onCreate(Bundle savedInstanceState, Bundle extras) {
        // Runs before any extras check, so the stored locality is loaded in every mode. With null
        // extras nothing else happens: quickView stays 0 and address stays null.
        locality = Locality.loadLocality(locationStore);


        Bundle data;
        if (extras != null) {
            data = extras;
        } else {
            data = null;
        }
        if (data != null) {
            quickView = data.getInt("QuickView", 0);
            if (quickView == 13) {
                view.showMessage("EDIT ADDRESS");
            } else {
                view.showMessage("ADD NEW ADDRESS");
            }
            // A missing key gives false. The value is only passed to view.setLoading in the
            // non-edit branch.
            boolean isGiftAMeal = data.getBoolean("isGiftAMeal");

            if (quickView == 13) {
                // Edit mode expects an Address parcel under "data" with a non-null locality. Its
                // saved coordinates become latLng, so the update resends them, and
                // onChangeLocation does not reopen the picker in this mode.
                address = data.getParcelable("data");
                latLng = new LatLng(address.locality.latitude, address.locality.longitude);
                view.showAddress(address);
            } else {
                // A new address starts empty and gets its locality only from a successful picker
                // result, which the create requests read.
                address = new Address();
                view.showSaveButton();
                view.setLoading(isGiftAMeal);

                // Company mode also stores the company id that createCorporateAddress sends.
                if (quickView == 107) {
                    view.hideProgress();
                    companyId = data.getString("company_id");
                }

                // New addresses always open the picker on create. With latLng still null, a
                // cancelled pick finishes the host activity (see onActivityResult).
                openLocationPicker();
            }
        }
    }

    /**
     * Starts LocateOnMapActivity with request code 12, which onActivityResult matches. The start
     * point is latLng when a location was already chosen. Otherwise each coordinate comes from the
     * stored locality, falling back to the built-in default when it is 0 or when reading it
     * throws, as it does for a null locality. Example: a stored locality at (0, 73.0) starts the
     * map at (19.0760, 73.0), and no stored locality starts it at (19.0760, 72.8777).
     */
    private void openLocationPicker() {
        Intent intent2 = new Intent(view.getHostActivity(), LocateOnMapActivity.class);
        intent2.putExtra("QuickView", 106);
        if (latLng == null) {
            double latitude = 19.0760;
            double longitude = 72.8777;

            try {
                latitude = locality.latitude == 0 ? 19.0760 : locality.latitude;
            } catch (Exception ex) {
                // fall back to the default latitude
            }
            try {
                longitude = locality.longitude == 0 ? 72.8777 : locality.longitude;
            } catch (Exception ex) {
                // fall back to the default longitude
            }

            intent2.putExtra("data", new LatLng(latitude, longitude));
        } else {
            intent2.putExtra("data", latLng);
        }
        // Started from the fragment rather than the host activity, so Android delivers the result
        // to the fragment's onActivityResult.
        view.getFragment().startActivityForResult(intent2, 12);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }
        // A result with no Intent or no extras is dropped here, before the request and result
        // codes are checked. The cancel branch below therefore runs only when the picker returned
        // extras.
        if (extras == null) {
            return;
        }
        switch (requestCode) {
            case 12:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // RESULT_OK carries the chosen Locality under "data" and the coordinates
                        // under "latLng". Both overwrite earlier picks, and the request builders
                        // read them at submit time.
                        address.locality = extras.getParcelable("data");
                        view.showLocality(address.locality);
                        latLng = extras.getParcelable("latLng");
                        break;
                    default:
                        // Cancelling on a new address with no location ever chosen closes the
                        // form, since the create requests read latLng. After an earlier pick, or
                        // in edit mode, the form stays with its previous location.
                        if (latLng == null && quickView != 13) {
                            view.getHostActivity().finish();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Cancels every request registered through addDisposable, so pending responses are not
     * delivered after the presenter is destroyed.
     */
    @Override public void onDestroy() {
        dispose();
    }

    @Override public void onPause() {
        view.showProgress();
    }

    /**
     * Keeps the form's combined validity stream subscribed, so the field validators run on every
     * edit; the subscription goes with the others in onDestroy.
     */
    public void bindValidation(io.reactivex.Observable<Boolean> formValidity) {
        observeFormValidity(formValidity);
    }

    /**
     * Stored values the view can use to prefill the mobile and name fields, read straight from
     * AppPreferences under "mobile_number" and "UserName".
     */
    public String getMobileNumber() {
        return prefs.getString("mobile_number");
    }

    public String getUserName() {
        return prefs.getString("UserName");
    }

    /**
     * Does nothing in edit mode, so an edited address keeps its saved location. Otherwise it
     * reopens the picker at the current latLng.
     */
    public void onChangeLocation() {
        if (quickView != 13) {
            openLocationPicker();
        }
    }

    /**
     * Validates first, then picks the request by mode: 13 updates, 107 creates a company address,
     * and anything else creates a user address. Nothing is sent when any field fails. The title
     * argument is only validated; every request body takes its title from view.getAddressId().
     */
    public void submitAddress(String userName, String title, String address, String landmark, String mobileNumber) {
        if (validateFields(userName, title, address, landmark, mobileNumber)) {
            if (quickView == 13) {
                updateAddress(userName, address, landmark, mobileNumber);
            } else if (quickView == 107) {
                createCorporateAddress(userName, address, landmark, mobileNumber, companyId);
            } else {
                createAddress(userName, address, landmark, mobileNumber);
            }
        }
    }

    /**
     * The && chain stops at the first failing field, so later fields are neither checked nor
     * updated in the view. Example: a filled name, empty title and empty mobile calls finishView,
     * then hideEmptyState, and never hideZipCode.
     */
    private boolean validateFields(String userName, String title, String address, String landmark, String mobileNumber) {
        return validateName(userName) && validateTitle(title) && validateAddress(address) && validateLandmark(landmark) && validateMobile(mobileNumber);
    }

    /**
     * Each validator below follows one pattern. Text that AppUtils2.isEmptyText calls empty
     * triggers one view method and returns false; other text triggers its paired view method and
     * returns true. For the name the pair is showEmptyState and finishView.
     */
    public boolean validateName(String addressDetails) {
        boolean isValid;
        if (AppUtils2.isEmptyText(addressDetails)) {
            view.showEmptyState();
            isValid = false;
        } else {
            view.finishView();
            isValid = true;
        }
        return isValid;
    }

    /**
     * Title pair: hideEmptyState on empty, showDeleteDialog otherwise.
     */
    public boolean validateTitle(String addressDetails) {
        boolean isValid;
        if (AppUtils2.isEmptyText(addressDetails)) {
            view.hideEmptyState();
            isValid = false;
        } else {
            view.showDeleteDialog();
            isValid = true;
        }
        return isValid;
    }

    /**
     * Address pair: dismissDialog on empty, enableInput otherwise.
     */
    public boolean validateAddress(String addressDetails) {
        boolean isValid;
        if (AppUtils2.isEmptyText(addressDetails)) {
            view.dismissDialog();
            isValid = false;
        } else {
            view.enableInput();
            isValid = true;
        }
        return isValid;
    }

    /**
     * Landmark pair: disableInput on empty, showZipCode otherwise.
     */
    public boolean validateLandmark(String landmark) {
        boolean isValid;
        if (AppUtils2.isEmptyText(landmark)) {
            view.disableInput();
            isValid = false;
        } else {
            view.showZipCode();
            isValid = true;
        }
        return isValid;
    }

    /**
     * Three outcomes: empty calls hideZipCode, a wrong length calls showSubLocality, and exactly
     * 10 characters calls hideSubLocality. Only the length is checked, so "98765" fails with
     * showSubLocality while any 10-character text passes.
     */
    public boolean validateMobile(String mobileNumber) {
        boolean isValid;
        if (AppUtils2.isEmptyText(mobileNumber)) {
            view.hideZipCode();
            isValid = false;
        } else if (mobileNumber.length() != 10) {
            view.showSubLocality();
            isValid = false;
        } else {
            view.hideSubLocality();
            isValid = true;
        }
        return isValid;
    }

    /**
     * Posts a new user address. The common request parameters come from prefs for the user
     * addresses path, and the form fields go under "address". If building that object throws, the
     * exception is logged and the request still goes out without the "address" member. The call
     * runs on the io scheduler and calls back on the main thread.
     */
    private void createAddress(final String userName, final String address, final String landmark, final String mobileNumber) {
        JsonObject params1 = AppUtils2.addCommonGsonParamsFromPrefs(prefs, null, "api/users/{user_id}/addresses.json");
        try {
            JsonObject params = new JsonObject();
            params.addProperty("title", view.getAddressId());
            params.addProperty("name", userName);
            params.addProperty("address", address);
            params.addProperty("landmark", landmark);
            // this.address is the field; the parameter named address is the typed street text.
            params.addProperty("locality_id", this.address.locality.localityId);
            params.addProperty("mobile", mobileNumber);
            params.addProperty("latitude", latLng.latitude);
            params.addProperty("longitude", latLng.longitude);
            // Accuracy is the constant 10 in every request built in this class.
            params.addProperty("location_accuracy", 10);
            params1.add("address", params);
        } catch (Exception ex) {
            Logger.log(getClass().getName(), String.valueOf(ex), ex);
        }
        apiService.createUserAddress(prefs.getString("UserId"), params1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<AddressResponse>() {
            @Override public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Registering the Disposable lets onDestroy's dispose cancel this request.
                addDisposable(d);
            }

            @Override public void onNext(AddressResponse addressResponse) {
                // Responses arriving after the fragment is detached are ignored, since the view
                // and host activity are needed below.
                if (view.isAdded()) {
                    view.showProgress();
                    if (addressResponse.isSuccess()) {
                        Intent data = new Intent();
                        // On success the server's details and locality replace the local ones. The
                        // whole Address goes back to the caller under "data", with the status text
                        // under "addressJson".
                        AddressFormPresenter.this.address.addressDetails = addressResponse.address;
                        AddressFormPresenter.this.address.locality = addressResponse.locality;
                        data.putExtra("data", AddressFormPresenter.this.address);
                        String msg = "Address created successfully!";
                        // Compares the server locality's parentId with the stored one. A different
                        // parent switches to the warning text, which goes back under
                        // "addressJson". With no stored locality (a signed-in user whose area was
                        // dropped adds one from the area search) there is nothing to compare.
                        if (addressResponse.address != null && locality != null && locality.parentId != addressResponse.locality.parentId) {
                            msg = "Address has been added successfully. Dish can't be " +
                                    "served to this address. Please select another Pincode.";
                        }
                        data.putExtra("addressJson",
                                msg);
                        view.getHostActivity().setResult(Activity.RESULT_OK, data);
                        view.getHostActivity().finish();
                    } else {
                        // Concatenating with "" turns a null message into the text null instead of
                        // passing null.
                        AppUtils2.showErrorDialogWithFinish(addressResponse.message + "", view.getHostActivity(), false);
                    }
                }
            }

            @Override public void onError(Throwable e) {
                if (view.isAdded()) {
                    view.showProgress();
                    // Any error from the call offers a retry with the same typed values instead of
                    // finishing.
                    showCreateRetryDialog(userName, address, landmark, mobileNumber);
                }
            }

            @Override public void onComplete() {

            }
        });
    }

    /**
     * Retry calls createAddress again with the captured values, so the body is rebuilt from the
     * current locality and latLng. Close finishes the host activity without setting a result.
     */
    private void showCreateRetryDialog(final String userName, final String address, final String landmark, final String mobileNumber) {
        if (view.isAdded()) {
            DialogInterface.OnClickListener actionButtonHandler = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    createAddress(userName, address, landmark, mobileNumber);
                }
            };
            DialogInterface.OnClickListener closeButtonHandler = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    view.getHostActivity().finish();
                }
            };

            AppUtils2.showCustomDialog(view.getHostActivity(), null,
                    view.getHostActivity().getString(R.string.MSG_INTENET_ERROR),
                    actionButtonHandler,
                    closeButtonHandler,
                    view.getHostActivity().getString(R.string.button_retry),
                    view.getHostActivity().getString(R.string.button_close));
        }
    }

    /**
     * Same flow as createAddress, but it updates an existing address. The path needs the id from
     * address.addressDetails, so that must be non-null; only the edit branch and its retry reach
     * here. The parameter is named address1 so that address still means the field.
     */
    private void updateAddress(final String userName, final String address1, final String landmark, final String mobileNumber) {
        JsonObject params1 = AppUtils2.addCommonGsonParamsFromPrefs(prefs, null, "api/users/{user_id}/addresses/{address_id}.json");
        try {
            JsonObject params = new JsonObject();
            params.addProperty("title", view.getAddressId());
            params.addProperty("name", userName);
            params.addProperty("address", address1);
            params.addProperty("landmark", landmark);
            params.addProperty("locality_id", address.locality.localityId);
            params.addProperty("mobile", mobileNumber);
            params.addProperty("latitude", latLng.latitude);
            params.addProperty("longitude", latLng.longitude);
            params.addProperty("location_accuracy", 10);
            params1.add("address", params);
        } catch (Exception ex) {
            Logger.log(getClass().getName(), String.valueOf(ex), ex);
        }
        apiService.updateUserAddress(prefs.getString("UserId"), address.addressDetails.addressId + "", params1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<ApiResponse>() {
            @Override public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }

            @Override public void onNext(ApiResponse addressResponse) {
                if (view.isAdded()) {
                    view.showProgress();
                    // The update response has no address payload, so success returns RESULT_OK
                    // with an empty "data" string instead of an Address.
                    if (addressResponse.isSuccess()) {
                        Intent data = new Intent();
                        data.putExtra("data", "");
                        view.getHostActivity().setResult(Activity.RESULT_OK, data);
                        view.getHostActivity().finish();
                    } else {
                        AppUtils2.showErrorDialogWithFinish(addressResponse.message + "", view.getHostActivity(), false);
                    }
                }
            }

            @Override public void onError(Throwable e) {
                if (view.isAdded()) {
                    view.showProgress();
                    showUpdateRetryDialog(userName, address1, landmark, mobileNumber);
                }
            }

            @Override public void onComplete() {

            }
        });
    }

    /**
     * Mirrors showCreateRetryDialog, but Retry resends the update.
     */
    private void showUpdateRetryDialog(final String userName, final String address, final String landmark, final String mobileNumber) {
        if (view.isAdded()) {
            DialogInterface.OnClickListener actionButtonHandler = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    updateAddress(userName, address, landmark, mobileNumber);
                }
            };
            DialogInterface.OnClickListener closeButtonHandler = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    view.getHostActivity().finish();
                }
            };

            AppUtils2.showCustomDialog(view.getHostActivity(), null,
                    view.getHostActivity().getString(R.string.MSG_INTENET_ERROR),
                    actionButtonHandler,
                    closeButtonHandler,
                    view.getHostActivity().getString(R.string.button_retry),
                    view.getHostActivity().getString(R.string.button_close));
        }
    }

    /**
     * Company variant of createAddress. The body also carries company_id, the locality id goes
     * under "pin_code_id" rather than "locality_id", and the endpoint takes no user id. The
     * response is handled the same way, including the parentId check against the stored locality.
     */
    private void createCorporateAddress(final String userName, final String address, final String landmark, final String mobileNumber, final String companyId) {
        JsonObject params1 = AppUtils2.addCommonGsonParamsFromPrefs(prefs, null, "api/corporates/create_corporate_address.json");
        try {
            JsonObject params = new JsonObject();
            params.addProperty("title", view.getAddressId());
            params.addProperty("name", userName);
            params.addProperty("address", address);
            params.addProperty("landmark", landmark);
            params.addProperty("pin_code_id", this.address.locality.localityId);
            params.addProperty("mobile", mobileNumber);
            params.addProperty("company_id", companyId);
            params.addProperty("latitude", latLng.latitude);
            params.addProperty("longitude", latLng.longitude);
            params.addProperty("location_accuracy", 10);
            params1.add("address", params);
        } catch (Exception ex) {
            Logger.log(getClass().getName(), String.valueOf(ex), ex);
        }
        apiService.createCompanyAddress(params1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<AddressResponse>() {
            @Override public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }

            @Override public void onNext(AddressResponse addressResponse) {
                if (view.isAdded()) {
                    view.showProgress();
                    if (addressResponse.isSuccess()) {
                        Intent data = new Intent();
                        AddressFormPresenter.this.address.addressDetails = addressResponse.address;
                        AddressFormPresenter.this.address.locality = addressResponse.locality;
                        data.putExtra("data", AddressFormPresenter.this.address);
                        String msg = "Address created successfully!";
                        if (addressResponse.address != null && locality != null && locality.parentId != addressResponse.locality.parentId) {
                            msg = "Address has been added successfully. Dish can't be " +
                                    "served to this address. Please select another Pincode.";
                        }
                        data.putExtra("addressJson",
                                msg);
                        view.getHostActivity().setResult(Activity.RESULT_OK, data);
                        view.getHostActivity().finish();
                    } else {
                        AppUtils2.showErrorDialogWithFinish(addressResponse.message + "", view.getHostActivity(), false);
                    }
                }
            }

            @Override public void onError(Throwable e) {
                if (view.isAdded()) {
                    view.showProgress();
                    showCorporateRetryDialog(userName, address, landmark, mobileNumber, companyId);
                }
            }

            @Override public void onComplete() {

            }
        });
    }

    /**
     * Retry resends with the captured companyId rather than re-reading the field.
     */
    private void showCorporateRetryDialog(final String userName, final String address, final String landmark, final String mobileNumber, final String companyId) {
        if (view.isAdded()) {
            DialogInterface.OnClickListener actionButtonHandler = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    createCorporateAddress(userName, address, landmark, mobileNumber, companyId);
                }
            };
            DialogInterface.OnClickListener closeButtonHandler = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    view.getHostActivity().finish();
                }
            };

            AppUtils2.showCustomDialog(view.getHostActivity(), null,
                    view.getHostActivity().getString(R.string.MSG_INTENET_ERROR),
                    actionButtonHandler,
                    closeButtonHandler,
                    view.getHostActivity().getString(R.string.button_retry),
                    view.getHostActivity().getString(R.string.button_close));
        }
    }
}
