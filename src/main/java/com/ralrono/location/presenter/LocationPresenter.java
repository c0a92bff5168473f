/*
 * Drives a map-based location picker. It keeps the current position in latLng and updates it from
 * place autocomplete picks and location fixes, reverse-geocodes it to show an address, and asks
 * the backend for the service-area locality that covers it. initialize must run after member
 * injection and before bindSearchView, because it builds the autocomplete adapter from the
 * injected Google client and placeCallback. Depending on quickViewMode, the locality lookup either
 * returns the chosen locality to the calling activity or passes it to Locality.selectLocality.
 * onDestroy disposes pending requests and cancels the address task.
 */
package com.ralrono.location.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.ralrono.R;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.autocomplete.PlaceAutocompleteAdapter;
import com.ralrono.location.contract.LocationContract;
import com.ralrono.location.model.Locality;
import com.ralrono.location.model.LocalityResponse;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationPresenter extends BasePresenter<LocationContract.LocationView> {
  private final String tag = getClass().getName();
  private PlaceAutocompleteAdapter adapter;
  /**
   * googleClient, settings, api and prefs are assigned by LocationPresenterMembersInjector after
   * the constructor returns, so they are still null inside the constructor.
   */
  protected GoogleApiClient googleClient;
  protected AppPreferences settings;
  protected ApiService api;
  /**
   * Only the latest reverse-geocoding task is tracked; fetchAddress cancels an unfinished one
   * before starting the next.
   */
  private AddressTask addressTask;
  /**
   * Current map position. It is set from the intent, place picks, location fixes or setLatLng, and
   * read by locateCurrent, the retry dialog, the locality response and reverse geocoding.
   */
  private LatLng latLng;
  private boolean giftAMeal;
  /**
   * Read from the intent's QuickView extra, defaulting to 0; the value 106 makes the locality
   * response return to the caller instead of calling selectLocality.
   */
  private int quickViewMode;
  protected RalroNoDbHelper prefs;
  /**
   * Written by the geocoding task; when it holds valid text, it replaces the locality name as
   * selectedDisplayName in the service-area response.
   */
  private String localAddress;

  /** Google place callback */
  private ResultCallback<PlaceBuffer> placeCallback =
      new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer result) {
          handlePlaceBuffer(result);
        }

        // When the status check fails, it only logs and returns. Otherwise it takes the first
        // place's coordinates, stores them in latLng, moves the map there with animation and
        // closes the search.
        public void handlePlaceBuffer(PlaceBuffer places) {
          if (!places.getStatus().e()) {
            // Request did not complete successfully
            Logger.log(tag, "Place query did not complete. Error: " + places.getStatus().toString());
            places.b();
            return;
          }
          // Get the Place object from the buffer.
          latLng = places.get(0).getLatLng();
          view.showLocation(latLng.latitude, latLng.longitude, true);
          view.closeSearch();
          places.b();
        }
      };

  protected LocationPresenter(LocationContract.LocationView view) {
    super(view);
  }

  /**
   * Call after initialize, because each query goes to the adapter's filter. The search view is
   * bound once, in onCreate, so the subscription stays out of the disposables onDestroy clears on
   * every stop (it ends with the search view). Errors are ignored.
   */
  public void bindSearchView(SearchView view) {
    // The 700 ms debounce filters only after typing pauses; typing "a" then "b" quickly and
    // waiting sends a single filter call for "ab", delivered on the main thread.
    com.jakewharton.rxbinding2.support.v7.widget.RxSearchView.queryTextChanges(view)
        .debounce(700L, TimeUnit.MILLISECONDS)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new Observer() {
              @Override
              public void onComplete() {}

              @Override
              public void onSubscribe(Disposable d) {}

              @Override
              public void onNext(Object o) {
                applyFilter((CharSequence) o);
              }

              void applyFilter(CharSequence o) {
                adapter.getFilter().filter(o);
              }

              @Override
              public void onError(Throwable e) {}
            });
  }

  /**
   * Looks up the service area for the stored latLng, so latLng must already be set by initialize,
   * a place pick, a location fix or setLatLng.
   */
  public void locateCurrent() {
    fetchServiceAreaLocality(latLng.latitude, latLng.longitude);
  }

  /** Fetch service area locality */
  private void fetchServiceAreaLocality(double latitude, double longitude) {
    // With no network, nothing happens: no loading indicator and no request. Any exception while
    // building or subscribing is logged and swallowed.
    try {
      if (AppUtils2.isNetworkAvailable(view.getActivity())) {
        view.showLoading();
        HashMap<String, String> params =
            AppUtils2.addCommonParamsFromPrefs(
                settings, null, "v1/localities/get_service_area_locality.json");
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // observer's view calls run on the UI thread.
        api.getServiceAreaLocality(latitude, longitude, params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                new Observer<LocalityResponse>() {
                  @Override
                  public void onError(Throwable e) {
                    // Hides the dialog and offers a retry, which repeats the request for whatever
                    // latLng holds at that moment, not for the coordinates passed originally.
                    view.hideProgressDialog();
                    showRetryDialog();
                  }

                  @Override
                  public void onSubscribe(Disposable d) {
                    // Registering the subscription lets dispose() in onDestroy cancel a request
                    // still in flight.
                    addDisposable(d);
                  }

                  @Override
                  public void onNext(LocalityResponse object) {
                    handleLocalityResponse(object);
                  }

                  public void handleLocalityResponse(LocalityResponse object) {
                    // Responses that arrive after the activity has started finishing are dropped
                    // without touching the view.
                    if (!view.getActivity().isFinishing()) {
                      // dismiss activity indicator
                      view.hideProgressDialog();
                      if (object.isSuccess()) {
                        // The locality is stamped with the stored latLng rather than the server's
                        // coordinates; a request sent at 12.97, 77.59 stores those values, unless
                        // latLng changed before the response.
                        object.locality.latitude = latLng.latitude;
                        object.locality.longitude = latLng.longitude;
                        // Uses the geocoded text when isValidText accepts it; otherwise falls back
                        // to the locality's own name.
                        if (AppUtils2.isValidText(localAddress)) {
                          object.locality.selectedDisplayName = localAddress;
                        } else {
                          object.locality.selectedDisplayName = object.locality.name;
                        }

                        if (quickViewMode == 106) {
                          // return the locality and position to the caller
                          Intent returnIntent = new Intent();
                          returnIntent.putExtra("data", object.locality);
                          returnIntent.putExtra("latLng", latLng);
                          view.getActivity().setResult(Activity.RESULT_OK, returnIntent);
                          view.getActivity().finish();
                        } else {
                          Locality.selectLocality(
                              object.locality,
                              0,
                              false,
                              giftAMeal,
                              view.getActivity(),
                              prefs,
                              settings);
                        }
                      } else {
                        // String.valueOf turns a null message into the text "null" instead of
                        // throwing.
                        view.showError(String.valueOf(object.message));
                      }
                    }
                  }

                  @Override
                  public void onComplete() {}
                });
      }
    } catch (Exception e) {
      Logger.logException(tag, String.valueOf(e.getMessage()), e);
    }
  }

  /**
   * Retry repeats the locality lookup; the close listener is empty, so closing sends no new
   * request.
   */
  private void showRetryDialog() {
    DialogInterface.OnClickListener retryListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface innerDialog, int button) {
            fetchServiceAreaLocality(latLng.latitude, latLng.longitude);
          }
        };
    DialogInterface.OnClickListener closeListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface innerDialog, int button) {}
        };
    AppUtils2.showCustomDialog(
        view.getActivity(),
        null,
        view.getActivity().getString(R.string.common_error_msg),
        retryListener,
        closeListener,
        view.getActivity().getString(R.string.button_retry),
        view.getActivity().getString(R.string.button_close));
  }

  /**
   * Reads the gift flag, starting position and mode from the bundle; with a null bundle they keep
   * their field defaults (false, null, 0). It then picks the title by mode and builds the adapter
   * from the injected googleClient, so it must run after injection.
   */
  public void initialize(Bundle savedInstanceState, Bundle intent) {
    if (null != intent) {
      giftAMeal = intent.getBoolean("isGiftAMeal");
      latLng = intent.getParcelable("data");
      quickViewMode = intent.getInt("QuickView", 0);
    }
    // mode 106: the picked location is returned to the caller
    if (quickViewMode == 106) {
      view.setTitle(view.getActivity().getString(R.string.pick_location));
    } else {
      view.setTitle(view.getActivity().getString(R.string.browse_menu));
    }
    addressTask = null;
    adapter =
        new PlaceAutocompleteAdapter(
            view.getActivity(), new ArrayList<>(), googleClient, placeCallback, giftAMeal);
    view.setAdapter(adapter);
    // Runs the adapter's filter once with an empty query as soon as the adapter is attached.
    adapter.getFilter().filter("");
  }

  /**
   * Replaces latLng with the new fix and animates the map to it; no locality lookup or address
   * fetch is started here.
   */
  public void onLocationChanged(Location location) {
    latLng = new LatLng(location.getLatitude(), location.getLongitude());
    view.showLocation(latLng.latitude, latLng.longitude, true);
  }

  /** Fetch address */
  public void fetchAddress() {
    // Cancels an unfinished earlier lookup so that only the newest task shows its address.
    if (addressTask != null) {
      if (addressTask.getStatus() != AsyncTask.Status.FINISHED) {
        addressTask.cancel(true);
      }
    }
    addressTask = new AddressTask();
    addressTask.execute("");
  }

  /**
   * Reverse-geocodes latLng in the background and shows the result on the main thread.
   * Cancellation is checked before the lookup and again before showing the result.
   */
  private class AddressTask extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
      return reverseGeocode(params);
    }

    @Override
    protected void onPostExecute(String result) {
      showAddress(result);
    }

    protected String reverseGeocode(String... params) {
      String address = "";
      if (!isCancelled()) {
        // Locale.ENGLISH fixes the language of the address lines whatever the device settings are.
        Geocoder geocoder = new Geocoder(view.getActivity(), Locale.ENGLISH);
        try {
          List<Address> addresses =
              geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
          StringBuilder builder = new StringBuilder();
          if (addresses.size() > 0) {
            Address returnedAddress = addresses.get(0);
            // An address with no lines gives index -1 and falls through to the no_location text.
            // For lines "A", "B", "C" the index is 2 and the result is "A, B, C".
            int index = returnedAddress.getMaxAddressLineIndex();
            if (index >= 0) {
              for (int i = 0; i <= index; i++) {
                builder.append(returnedAddress.getAddressLine(i));
                if (i < index) {
                  builder.append(", ");
                }
              }
              address = String.valueOf(builder);
              // In mode 106, the whole joined address becomes localAddress; otherwise it is the
              // sub-locality, or the locality when the sub-locality is empty.
              if (quickViewMode == 106) {
                localAddress = builder.toString();
              } else {
                if (TextUtils.isEmpty(returnedAddress.getSubLocality())) {
                  localAddress = returnedAddress.getLocality();
                } else {
                  localAddress = returnedAddress.getSubLocality();
                }
              }
            } else {
              address = view.getActivity().getString(R.string.no_location);
            }
          } else {
            address = view.getActivity().getString(R.string.no_location);
          }
        } catch (Exception e) {
          // Geocoder failures are logged and give an empty string, which showAddress turns into
          // the fetching_address text.
          Logger.logException(tag, String.valueOf(e.getMessage()), e);
          address = "";
        }
      }
      return address;
    }

    protected void showAddress(String result) {
      super.onPostExecute(result);
      try {
        if (!isCancelled()) {
          // An empty result, from a lookup that was cancelled before it ran or that failed, shows
          // the fetching_address text instead of a blank.
          view.setAddress(
              result.isEmpty() ? view.getActivity().getString(R.string.fetching_address) : result);
        }
      } catch (Exception e1) {
        Logger.logException(tag, String.valueOf(e1), e1);
      }
    }
  }

  public void onDestroy() {
    // Disposing first cancels the registered locality request, so its observer gets no response
    // after teardown; the address task is cancelled afterwards.
    dispose();
    view.hideProgressDialog();
    try {
      if (addressTask != null) {
        addressTask.cancel(true);
      }
    } catch (Exception e1) {
      Logger.logException(tag, String.valueOf(e1), e1);
    }
  }

  /**
   * Cancels the address task unless it is already cancelled, then hides the search bar.
   */
  public void cancelAddressLookup() {
    if (addressTask != null) {
      if (!addressTask.isCancelled()) {
        addressTask.cancel(true);
      }
    }
    view.hideSearchBar();
  }

  public LatLng getLatLng() {
    return latLng;
  }

  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
  }

  public int getQuickViewMode() {
    return quickViewMode;
  }

  public void onRetry() {
    // Only hides the loading view; it does not resend the locality request.
    view.hideLoading();
  }

  public void onCloseSearch() {
    view.closeSearch();
  }
}
