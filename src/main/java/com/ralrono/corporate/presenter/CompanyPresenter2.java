/*
 * Drives a screen for finding a company or registering a new one. On initialize it binds an
 * adapter over the shared companies list to the view and fetches that list from the API. Each
 * search edit filters the adapter, and the match count decides whether the registration form is
 * shown (no matches) or hidden. Registration needs a locality chosen in a map activity started for
 * result, whose reply sets selectedLocality; submitRegistration validates every field and then
 * posts them with that locality's pincode and coordinates. Picking a listed company, or
 * registering one successfully, returns it to the calling activity as a RESULT_OK "data" extra and
 * finishes that activity.
 */
package com.ralrono.corporate.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Filter;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.corporate.adapter.CompanyAdapter;
import com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView;
import com.ralrono.corporate.model.Company;
import com.ralrono.corporate.model.CompaniesResponse;
import com.ralrono.corporate.model.CompanyResponse;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.model.Locality;
import com.ralrono.location.view.LocateOnMapActivity;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CompanyPresenter2 extends BasePresenter<CompanySearchView> implements Filter.FilterListener, CompanyAdapter.OnCompanyClickListener {

	/**
	 * Filled in by CompanyPresenterMembersInjector2 after the constructor returns, as are database
	 * and apiService, so all three are null inside the constructor.
	 */
	protected AppPreferences sessionManager;

	protected RalroNoDbHelper database;

	protected ApiService apiService;

	/**
	 * This list object is handed to companyAdapter in initialize, and loadCompanies clears and
	 * refills it instead of replacing it.
	 */
	private ArrayList<Company> companies = new ArrayList<Company>();
	/**
	 * Created in initialize; filterCompanies and the list response both call through it, so
	 * neither may run before initialize.
	 */
	private CompanyAdapter companyAdapter;

	// Registration
	private Locality selectedLocality;

	/**
	 * Built by CompanyPresenterFactory2, which supplies the view.
	 */
	protected CompanyPresenter2(CompanySearchView view) {
		super(view);
	}

	@Override
	public void initialize(Bundle activityInstanceState, Bundle savedInstanceState) {
		// Passing this as the listener routes taps on a row to onCompanySelected.
		companyAdapter = new CompanyAdapter(view.getActivity(), companies, this);
		view.setResultsAdapter(companyAdapter);
		loadCompanies();
	}

	@Override
	public void reload() {
		// Hides the spinner and disposes the subscriptions registered with addDisposable, which
		// cancels an in-flight list or registration request.
		view.hideProgress();
		dispose();
	}

	private boolean validateAll(CharSequence name, CharSequence url, CharSequence address, CharSequence landmark, CharSequence locality) {
		// The && chain stops at the first invalid field, so only that field's error is shown; for
		// an empty name, the URL and later fields are not checked and keep their earlier error
		// state.
		return validateName(name) && validateUrl(url) && validateAddress(address) && validateLandmark(landmark) && validateLocality(locality);
	}

	public boolean validateName(CharSequence name) {
		// Text made only of spaces counts as empty: "   " trims to "" and is rejected.
		boolean valid = !AppUtils2.isEmptyText(name) && !name.toString().trim().isEmpty();
		if (valid) {
			view.clearCompanyNameError();
		} else {
			view.showCompanyNameError();
		}
		return valid;
	}

	public boolean validateUrl(CharSequence url) {
		boolean valid = !AppUtils2.isEmptyText(url) && !url.toString().trim().isEmpty();
		if (valid) {
			// The pattern is tried only after the text is known to be non-blank, which keeps the
			// "required" and "invalid" errors apart.
			valid = Patterns.WEB_URL.matcher(url.toString()).matches();
			if (!valid) {
				view.showInvalidWebsite();
			} else {
				view.clearWebsiteError();
			}
		} else {
			view.showWebsiteRequired();
		}
		return valid;
	}

	public boolean validateAddress(CharSequence address) {
		boolean valid = !AppUtils2.isEmptyText(address) && !address.toString().trim().isEmpty();
		if (valid) {
			view.clearAddressError();
		} else {
			view.showAddressError();
		}
		return valid;
	}

	public boolean validateLandmark(CharSequence landmark) {
		boolean valid = !AppUtils2.isEmptyText(landmark) && !landmark.toString().trim().isEmpty();
		if (valid) {
			view.clearLandmarkError();
		} else {
			view.showLandmarkError();
		}
		return valid;
	}

	public boolean validateLocality(CharSequence locality) {
		// Typed text alone is not enough: a locality must also have been returned by the map
		// picker, or the pincode error is shown.
		boolean valid = !AppUtils2.isEmptyText(locality) && !locality.toString().trim().isEmpty() && selectedLocality != null;
		if (valid) {
			view.clearPincodeError();
		} else {
			view.showPincodeError();
		}
		return valid;
	}

	public void filterCompanies(CharSequence text) {
		// Filtering with this as listener makes the count arrive later in onFilterComplete; text
		// must not be null, since length() is called on it next.
		companyAdapter.getFilter().filter(text, this);
		if (text.length() > 0) {
			view.showClearButton();
		} else {
			view.hideClearButton();
		}
	}

	public void clearInputs() {
		view.clearSearchText();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result is ignored, so an earlier selectedLocality survives a
		// cancelled picker.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = null;
			if (data != null) {
				extras = data.getExtras();
			}
			switch (requestCode) {
				// Matches the request code passed in openLocationPicker.
				case 12:
					if (extras != null) {
						selectedLocality = extras.getParcelable("data");
						if (selectedLocality != null) {
							view.setPincode(selectedLocality);
						}
					}
					break;
			}
		}
	}

	public void openLocationPicker() {
		Intent intent = new Intent(view.getActivity(), LocateOnMapActivity.class);
		intent.putExtra("QuickView", 106);
		// The map opens at the previous selection, else at the stored locality, else at fixed
		// defaults; latitude and longitude are replaced independently, so a stored latitude of 0
		// with a non-zero longitude changes only the latitude.
		if (selectedLocality == null) {
			Locality cachedLocality = Locality.loadLocality(database);
			if (cachedLocality == null) {
				cachedLocality = new Locality();
			}
			if (cachedLocality.latitude == 0) {
				cachedLocality.latitude = 19.076;
			}
			if (cachedLocality.longitude == 0) {
				cachedLocality.longitude = 72.8777;
			}
			intent.putExtra("data", new LatLng(cachedLocality.latitude, cachedLocality.longitude));
		} else {
			intent.putExtra("data", new LatLng(selectedLocality.latitude, selectedLocality.longitude));
		}
		view.startActivityForResult(intent, 12);
	}

	public void submitRegistration(CharSequence name, CharSequence url, CharSequence address, CharSequence landmark, CharSequence locality) {
		if (validateAll(name, url, address, landmark, locality)) {
			AppUtils2.hideKeyboardFromFocus(view.getActivity());
			// registerCompany reads selectedLocality directly; validateLocality has just ensured
			// it is not null.
			registerCompany(name, url, address, landmark);
		}
	}

	private void registerCompany(final CharSequence name, final CharSequence url, final CharSequence address, final CharSequence landmark) {
		view.showProgressDialog();
		// Common parameters come from preferences, and the form fields and locality are added on
		// top.
		JsonObject gsonParams = AppUtils2.addCommonGsonParamsFromPrefs(sessionManager, null, "api/corporates/company_registration_request.json");
		gsonParams.addProperty("user_id", sessionManager.getString("UserId"));
		gsonParams.addProperty("company_name", name.toString());
		gsonParams.addProperty("url", url.toString());
		gsonParams.addProperty("address", address.toString());
		gsonParams.addProperty("landmark", landmark.toString());
		gsonParams.addProperty("pincode", selectedLocality.pinCode);
		gsonParams.addProperty("latitude", selectedLocality.latitude);
		gsonParams.addProperty("longitude", selectedLocality.longitude);

		// The request runs on the IO scheduler and its callbacks run on the main thread, where the
		// view may be touched.
		apiService.registerCorporate(gsonParams)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<CompanyResponse>() {
					@Override
					public void onError(Throwable e) {
						// The isAdded check keeps a reply that arrives after the view is detached
						// from touching it.
						if (view.isAdded()) {
							view.hideProgressDialog();
							// The retry dialog resends the same captured values through
							// registerCompany.
							showRetryDialog(name, url, address, landmark);
						}
					}

					@Override
					public void onComplete() {

					}

					@Override
					public void onSubscribe(Disposable d) {
						addDisposable(d);
					}

					@Override
					public void onNext(CompanyResponse response) {
						handleResponse(response);
					}

					private void handleResponse(CompanyResponse response) {
						if (view.isAdded()) {
							view.hideProgressDialog();
							if (response.isSuccess()) {
								// A success without a company only closes the progress dialog; the
								// screen stays open.
								if (response.company != null) {
									// The new company is stored through Company.saveCompany before
									// returnCompany finishes the activity.
									Company.saveCompany(response.company, database);
									returnCompany(response.company);
								}
							} else {
								// Prefixing "" turns a null message into the text "null" instead
								// of passing null.
								AppUtils2.showErrorDialog("" + response.message, view.getActivity());
							}
						}
					}
				});
	}

	private void showRetryDialog(final CharSequence name, final CharSequence url, final CharSequence address, final CharSequence landmark) {
		if (view.isAdded()) {
			// Retry repeats the whole request; cancel only closes the dialog, leaving the form as
			// filled.
			DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					registerCompany(name, url, address, landmark);
				}
			};
			DialogInterface.OnClickListener cancelLIstener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing
				}
			};
			AppUtils2.showCustomDialog(view.getActivity(), null, view.getActivity().getString(R.string.common_error_msg),
					retryListener, cancelLIstener,
					view.getActivity().getString(R.string.button_retry),
					view.getActivity().getString(R.string.button_cancel));
		}
	}

	/**
	 * Same return path as onCompanySelected: the company goes back in the "data" extra.
	 */
	private void returnCompany(Company company) {
		Intent intent = new Intent();
		intent.putExtra("data", company);
		view.getActivity().setResult(Activity.RESULT_OK, intent);
		view.getActivity().finish();
	}

	private void loadCompanies() {
		view.showProgress();
		apiService.getCompaniesList(AppUtils2.addCommonParamsFromPrefs(sessionManager, null, "api/corporates/companies_list.json"))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<CompaniesResponse>() {
					@Override
					public void onError(Throwable e) {
						// Any network or parsing failure ends in the retry-or-close dialog.
						view.hideProgress();
						showLoadError();
					}

					@Override
					public void onComplete() {

					}

					@Override
					public void onSubscribe(Disposable d) {
						addDisposable(d);
					}

					@Override
					public void onNext(CompaniesResponse response) {
						handleResponse(response);
					}

					private void handleResponse(CompaniesResponse response) {
						if (view.isAdded()) {
							view.hideProgress();
							if (response.isSuccess()) {
								// The list is cleared on every successful reply, so a null
								// companies field leaves it empty.
								companies.clear();
								if (response.companies != null) {
									companies.addAll(response.companies);
								}
								// The no-listener form of filter republishes the full list but
								// does not reach onFilterComplete, so the form's visibility stays
								// as it was.
								companyAdapter.getFilter().filter("");
							} else {
								showLoadError();
							}
						}
					}
				});
	}


	private void showLoadError() {
		// Retry runs loadCompanies again; close finishes the activity, since the screen has
		// nothing to show without the list.
		DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadCompanies();
			}
		};
		DialogInterface.OnClickListener closeLIstener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.getActivity().finish();
			}
		};
		if (view.isAdded()) {
			AppUtils2.showCustomDialog(view.getActivity(), null, view.getActivity().getString(R.string.MSG_INTENET_ERROR),
					retryListener, closeLIstener,
					view.getActivity().getString(R.string.button_retry),
					view.getActivity().getString(R.string.button_close));
		}
	}

	@Override
	public void onCompanySelected(Company company) {
		// A null company is ignored and the screen stays open.
		if (company != null) {
			Intent intent = new Intent();
			intent.putExtra("data", company);
			view.getActivity().setResult(Activity.RESULT_OK, intent);
			view.getActivity().finish();
		}
	}

	@Override
	public void onFilterComplete(int count) {
		// One or more matches hide the form; zero matches (e.g. a typo) show it so the user can
		// register the company.
		if (count > 0) {
			view.hideCompanyDetailForm();
		} else {
			view.showCompanyDetailForm();
		}
	}
}
