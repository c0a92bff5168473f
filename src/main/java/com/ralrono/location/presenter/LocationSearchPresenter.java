/*
 * Drives a location-picking screen: it fills an autocomplete adapter with the user's saved
 * addresses and reacts to adapter taps, debounced search text, device location fixes and results
 * from child screens. Saved addresses and recent localities go straight to
 * Locality.selectLocality. Places, detected locations and map picks either open a map screen or go
 * through fetchServiceArea, which asks the API for the service-area locality at a latitude and
 * longitude before selecting it. Network subscriptions are registered with addDisposable and
 * cleared by release(), which also unhooks placeCallback, so attachPlaceListener must run again
 * afterwards. setupView must run before anything that touches adapter.
 */
package com.ralrono.location.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.common.base.ContentCaption;
import com.ralrono.common.base.ContentNote;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.location.autocomplete.PlaceAutocompleteAdapter;
import com.ralrono.location.contract.LocationSearchContract;
import com.ralrono.location.model.Address;
import com.ralrono.location.model.AddressesResponse;
import com.ralrono.location.model.Locality;
import com.ralrono.location.model.LocalityResponse;
import com.ralrono.location.model.TaggedValue;
import com.ralrono.location.view.LocateOnMapActivity;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Passes itself to the adapter in setupView as its SelectionListener, so the adapter can call back
 * into the overriding handlers below.
 */
public class LocationSearchPresenter extends BasePresenter<LocationSearchContract.LocationSearchView> implements PlaceAutocompleteAdapter.SelectionListener {
    /**
     * The four injected fields are set by LocationSearchPresenter_MembersInjector only after the
     * constructor returns, so the constructor must not use them.
     */
    @Inject
    protected RalroNoDbHelper appConfig;
    @Inject
    protected GoogleApiClient googleApiClient;
    @Inject
    protected ApiService apiService;
    @Inject
    protected AppPreferences preferences;
    /**
     * Null until setupView creates it; attachPlaceListener, release and the search-view filter all
     * dereference it.
     */
    private PlaceAutocompleteAdapter adapter;
    /**
     * Handed to the adapter in setupView; handleAddresses clears and refills this same list object
     * and then re-runs the empty filter, instead of building a new list.
     */
    private final ArrayList<TaggedValue> recentLocalities = new ArrayList<>();
    /**
     * Full saved-address list, handed to the address picker in onManualEntryClicked; it is empty
     * until loadSavedAddresses succeeds.
     */
    private final ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Read from the intent extras in setupView, so it stays false when there are none; forwarded
     * to every selectLocality call and to the map screen.
     */
    private boolean isGiftAMeal;
    /**
     * Set from a chosen place or a reverse lookup before a service-area request; handleServiceArea
     * only fills it from the response when it is still empty.
     */
    private String placeName;
    /**
     * True while a service-area request is in flight, so extra location fixes cannot start
     * duplicate requests; cleared on response, on error and in release().
     */
    private boolean fetchingServiceArea;
    /**
     * Only receives results once attachPlaceListener has put it on the adapter.
     */
    private ResultCallback<PlaceBuffer> placeCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer result) {
            handlePlaceResult(result);
        }

        public void handlePlaceResult(PlaceBuffer places) {
            // On a failed query it logs and returns without changing placeName or starting any
            // request.
            if (!places.a().e()) {
                Logger.log(getClass().getName(), "Place query did not complete. Error: " + places.a().toString());
                places.b();
                return;
            }
            // Only the first place in the buffer is used.
            final Place place = places.b(0);
            LatLng latLng = place.e();
            // Recorded before either branch, so a later service-area response keeps this name
            // instead of the locality's own.
            placeName = place.d().toString();
            // for these place types the exact spot is picked on a map first
            if (place.b().contains(1009) || place.b().contains(1022)) {
                // The map screen gets the coordinates and gift flag; its RESULT_OK comes back as
                // request code 12, which handleActivityResult passes straight on to this screen's
                // caller.
                Intent locateMap = new Intent(view.getActivity(), LocateOnMapActivity.class);
                locateMap.putExtra("data", latLng);
                locateMap.putExtra("isGiftAMeal", isGiftAMeal);
                view.getActivity().startActivityForResult(locateMap, 12);
            } else {
                fetchServiceArea(latLng.latitude, latLng.longitude);
            }
            places.b();
        }
    };


    protected LocationSearchPresenter(LocationSearchContract.LocationSearchView baseView) {
        super(baseView);
    }

    public void setupView(final Bundle savedInstanceState, Bundle intentExtras) {
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_location_search);

        // The default title is used when there are no extras or HeaderTitle is empty; for example,
        // extras holding HeaderTitle "" give back "" from getString, isNotEmpty fails, and the
        // select-location label is set.
        String title = null;
        if (intentExtras != null) {
            isGiftAMeal = intentExtras.getBoolean("isGiftAMeal");
            title = intentExtras.getString("HeaderTitle", view.getActivity().getString(R.string.lbl_select_location));
        }
        boolean hasTitle = AppUtils2.isNotEmpty(title);
        if (!hasTitle) {
            title = view.getActivity().getString(R.string.lbl_select_location);
        }
        view.setTitle(title);

        // Starts with an empty first list and the shared recentLocalities list, and gets this
        // presenter as the listener for row taps.
        adapter = new PlaceAutocompleteAdapter(view.getActivity(), new ArrayList<>(), recentLocalities, googleApiClient, null, isGiftAMeal, this, appConfig);
        view.setPlacesAdapter(adapter);
        // The empty filter shows the initial rows before anything is typed.
        adapter.getFilter().filter("");

        // Called last, so the adapter exists when the address response re-runs its filter.
        loadSavedAddresses();
    }

    /**
     * Must be called after setupView, and again after each release(), which sets the callback back
     * to null.
     */
    public void attachPlaceListener() {
        adapter.resultCallback = placeCallback;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        // Cancelled or failed returns are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // address entered in QuickView
                case 11:
                    if (bundle != null) {
                        // Any exception while unpacking or selecting this address is only logged,
                        // and the screen stays open.
                        try {
                            Address address = bundle.getParcelable("data");
                            if (address != null) {
                                // The address's exact coordinates are copied onto its locality
                                // before selection, so the selected locality carries the saved
                                // point rather than the locality's default one.
                                address.locality.latitude = address.addressDetails.latitude;
                                address.locality.longitude = address.addressDetails.longitude;
                                address.locality.applyAddressDetails(address.addressDetails);
                                Locality.selectLocality(address.locality, address.addressDetails.addressId, false, isGiftAMeal, view.getActivity(), appConfig, preferences);
                            }
                        } catch (Exception e) {
                            Logger.log(getClass().getName(), String.valueOf(e.getMessage()));
                        }
                    }
                    break;
                // spot picked on the map
                case 12:
                    // The map screen's result intent is passed through unchanged as this screen's
                    // result.
                    view.getActivity().setResult(Activity.RESULT_OK, data);
                    view.getActivity().finish();
                    break;
                // address chosen from the saved address list
                case 113:
                    if (bundle != null) {
                        // The address picker returns under the key "address", while QuickView
                        // returns under "data".
                        Address address = bundle.getParcelable("address");
                        if (address != null) {
                            address.locality.latitude = address.addressDetails.latitude;
                            address.locality.longitude = address.addressDetails.longitude;
                            address.locality.applyAddressDetails(address.addressDetails);
                            Locality.selectLocality(address.locality, address.addressDetails.addressId, false, isGiftAMeal, view.getActivity(), appConfig, preferences);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onLocationReceived(Location location) {
        // Fixes that arrive while a lookup is running are dropped; location updates stop only once
        // a lookup has actually started.
        if (!fetchingServiceArea) {
            placeName = AppUtils2.getLocalityName(view.getActivity(), location.getLatitude(), location.getLongitude());
            fetchServiceArea(location.getLatitude(), location.getLongitude());
            view.stopLocationUpdates();
        }
    }

    public void release() {
        // Disposing the subscriptions means a pending service-area response never arrives, which
        // is why the flag is cleared here by hand.
        dispose();
        fetchingServiceArea = false;
        view.hideProgress();
        adapter.resultCallback = null;
    }

    /**
     * Each emitted query text re-runs the adapter filter. The search view is bound once, in
     * onCreate, so the subscription stays out of the disposables release() clears on every stop
     * (it ends with the search view). Errors and completion are ignored.
     */
    public void bindSearchView(SearchView searchQuery) {
        // With the 700 ms debounce, typing three letters in quick succession runs one filter for
        // the whole text rather than three; RxBinding also emits the current query on subscribe.
        com.jakewharton.rxbinding2.support.v7.widget.RxSearchView.queryTextChanges(searchQuery)
                .debounce(700L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharSequence>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CharSequence s) {
                        filterAdapter(s);
                    }

                    private void filterAdapter(CharSequence charSequence) {
                        adapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onCurrentLocationClicked() {
        RalronoApp.getInstance().trackEvent(
                view.getActivity().getString(R.string.ga_screen_location_search),
                view.getActivity().getString(R.string.ga_category_location),
                view.getActivity().getString(R.string.ga_action_auto_detect),
                "",
                1L);
        // The resulting fixes are delivered to onLocationReceived.
        view.requestLocation();
        view.startLocationUpdates();
    }

    @Override
    public void onHeaderClicked() {
        view.stopLocationRequest();
    }

    @Override
    public void onAddressClicked(Address address) {
        // The saved address's id is passed on, whereas recent localities pass 0L.
        Locality.selectLocality(address.locality, address.addressDetails.addressId, false, isGiftAMeal, view.getActivity(), appConfig, preferences);
    }

    @Override
    public void onLocalityClicked(Locality locality) {
        RalronoApp.getInstance().trackEventFromResources(
                R.string.ga_screen_location_search,
                R.string.ga_category_location,
                R.string.ga_action_select_recent,
                -1,
                1L);
        Locality.selectLocality(locality, 0L, false, isGiftAMeal, view.getActivity(), appConfig, preferences);
    }

    @Override
    public void onAddAddressClicked() {
        Intent quickView = new Intent(view.getActivity(), QuickView.class);
        // Request code 11 is both the QuickView extra and the request code, so the result comes
        // back to case 11 of handleActivityResult.
        quickView.putExtra("QuickView", 11);
        quickView.putExtra("pinCode", "");
        quickView.putExtra("pinCodeName", "");
        quickView.putExtra("data", "");
        view.getActivity().startActivityForResult(quickView, 11);
    }

    @Override
    public void onManualEntryClicked() {
        Intent address = new Intent(view.getActivity(), QuickView.class);
        address.putExtra("QuickView", 113);
        address.putExtra("HeaderTitle", "Select Address");
        // Hands over the full saved list, not just the two shown inline.
        address.putParcelableArrayListExtra("list", addresses);
        address.putExtra("company_id", 0);
        address.putExtra("gift_a_meal", false);
        view.getActivity().startActivityForResult(address, 113);
    }

    private void loadSavedAddresses() {
        String userId = preferences.getString("UserId");
        boolean skip = !AppUtils2.isNotEmpty(userId);
        // With no stored user id nothing is requested and no progress is shown.
        if (skip) {
            return;
        }
        view.showProgress();

        apiService.getUserAddresses(userId, null, AppUtils2.addCommonParamsFromPrefs(preferences, (HashMap) null, "api/users/{user_id}/addresses.json"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<AddressesResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(AddressesResponse addressesResponse) {
                        handleAddresses(addressesResponse);
                    }

                    private void handleAddresses(AddressesResponse addressesResponse) {
                        // Responses arriving after the activity began finishing are ignored, so no
                        // view calls are made on a closing screen.
                        if (!view.getActivity().isFinishing()) {
                            if (addressesResponse != null && addressesResponse.isSuccess()) {
                                // A null or empty list leaves both lists as they were, but the
                                // search is still closed.
                                if (addressesResponse.addresses != null && !addressesResponse.addresses.isEmpty()) {
                                    addresses.clear();
                                    recentLocalities.clear();
                                    int size = addressesResponse.addresses.size();
                                    ContentNote contentCaption = new ContentNote(view.getActivity().getString(R.string.my_address));
                                    // Example: with three addresses recentLocalities becomes
                                    // caption (tag 6), the first two addresses (tag 5) and the
                                    // view-all note (tag 7), while addresses holds all three; with
                                    // one address there is no note.
                                    recentLocalities.add(0, new TaggedValue(contentCaption, 6));
                                    // only the first two addresses are shown inline
                                    for (int i = 0; i < size; i++) {
                                        Address a = addressesResponse.addresses.get(i);
                                        if (i < 2) {
                                            TaggedValue taggedValue = new TaggedValue(a, 5);
                                            recentLocalities.add(taggedValue);
                                        }
                                        addresses.add(a);
                                    }
                                    if (size > 2) {
                                        ContentNote note = new ContentNote(view.getActivity().getText(R.string.lbl_view_all_addresses));
                                        recentLocalities.add(new TaggedValue(note, 7));
                                    }
                                    // Re-runs the empty filter so the adapter rebuilds its rows
                                    // from the refilled list.
                                    adapter.getFilter().filter("");
                                }
                                view.closeSearch();
                            }
                            // Progress is hidden for unsuccessful responses too, but the search is
                            // only closed on success.
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!view.getActivity().isFinishing()) {
                            view.hideProgress();
                            showNetworkError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showNetworkError() {
        DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry repeats the whole load, showing progress again.
                loadSavedAddresses();
            }
        };
        DialogInterface.OnClickListener listenerNegative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.closeSearch();
            }
        };
        if (!view.getActivity().isFinishing()) {
            AppUtils2.showCustomDialog(view.getActivity(), null,
                    view.getActivity().getString(R.string.MSG_INTENET_ERROR), listenerPositive, listenerNegative,
                    view.getActivity().getString(R.string.button_retry), view.getActivity().getString(R.string.button_close));
        }
    }

    private void fetchServiceArea(final double latitude, final double longitude) {
        view.showProgress();
        // Set before subscribing, so a location fix arriving during the request is ignored by
        // onLocationReceived.
        fetchingServiceArea = true;

        apiService.getServiceAreaLocality(latitude, longitude, AppUtils2.addCommonParamsFromPrefs(preferences, (HashMap) null, "api/v1/localities/get_service_area_locality.json"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<LocalityResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LocalityResponse localityResponse) {
                        handleServiceArea(localityResponse);
                    }

                    private void handleServiceArea(LocalityResponse localityResponse) {
                        // Cleared first, even when the activity is finishing, so later fixes are
                        // not blocked.
                        fetchingServiceArea = false;
                        if (!view.getActivity().isFinishing()) {
                            view.hideProgress();
                            if (localityResponse.isSuccess()) {
                                if (TextUtils.isEmpty(placeName)) {
                                    placeName = localityResponse.locality.name;
                                }
                                // The queried coordinates overwrite the locality's own, so the
                                // selection sits at the picked point.
                                localityResponse.locality.latitude = latitude;
                                localityResponse.locality.longitude = longitude;
                                Locality.selectLocality(localityResponse.locality, 0L, false, isGiftAMeal,
                                        view.getActivity(), appConfig, preferences);
                            } else {
                                // An unsuccessful response shows the server's message and selects
                                // nothing.
                                AppUtils2.showErrorDialog(String.valueOf(localityResponse.message), view.getActivity());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        fetchingServiceArea = false;
                        view.hideProgress();
                        // The error dialog offers a retry with the same coordinates.
                        showServiceAreaError(latitude, longitude);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showServiceAreaError(final double latitude, final double longitude) {
        DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry calls fetchServiceArea again, which sets the flag and shows progress once
                // more.
                fetchServiceArea(latitude, longitude);
            }
        };
        DialogInterface.OnClickListener listenerNegative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        if (!view.getActivity().isFinishing()) {
            AppUtils2.showCustomDialog(view.getActivity(), null,
                    view.getActivity().getString(R.string.common_error_msg), listenerPositive, listenerNegative,
                    view.getActivity().getString(R.string.button_retry), view.getActivity().getString(R.string.button_close));
        }
    }
}
