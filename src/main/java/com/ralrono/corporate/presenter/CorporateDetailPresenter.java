/*
 * Presents the corporate offer screen. On initialize, a company already stored locally leads
 * straight to a detail fragment; otherwise the corporate details are fetched and shown, and their
 * share text, subject and URLs are kept for the share and info actions. Search is started for
 * result, and a returned company is saved and then opens the same detail fragment. The share
 * methods each target one app, fall back to a web page or the store, and use a generic chooser if
 * an exception is thrown.
 */
package com.ralrono.corporate.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.corporate.contract.StartedContract.StartedView;
import com.ralrono.corporate.model.Company;
import com.ralrono.corporate.model.CorporateDetailsResponse;
import com.ralrono.corporate.view.OfferCorporateCompanyDetail;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CorporateDetailPresenter extends BasePresenter<StartedView> {

	/**
	 * Filled in by CorporateDetailPresenterMembersInjector after construction, like apiService and
	 * database.
	 */
	protected AppPreferences sessionManager;

	protected ApiService apiService;

	protected RalroNoDbHelper database;

	/**
	 * Restored only from savedInstanceState; on a first launch it stays null and is passed that
	 * way to the detail fragment.
	 */
	private String headerTitle;
	/**
	 * These stay "" until loadDetails succeeds, so acting early sends empty URLs and share text
	 * made of just "\n".
	 */
	private String howItWorksUrl = "";
	private String termsUrl = "";
	private String companyName = "";
	private String companyDetail = "";
	private String shareUrl = "";

	protected CorporateDetailPresenter(StartedView view) {
		super(view);
	}

	@Override
	public void initialize(Bundle activityInstanceState, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			headerTitle = savedInstanceState.getString("HeaderTitle");
		}
		// Checked first, so the details request is made only when no company is stored.
		Company company = Company.loadCompany(database);
		if (company != null) {
			// Company exists, open detail screen directly
			Bundle extraBundle = new Bundle();
			extraBundle.putParcelable("data", company);
			extraBundle.putString("HeaderTitle", headerTitle);
			showDetailScreen(extraBundle);
		} else {
			loadDetails();
		}
	}

	@Override
	public void reload() {
		dispose();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = null;
			if (data != null) {
				extras = data.getExtras();
			}
			switch (requestCode) {
				// Matches the request code passed in openSearch.
				case 104:
					if (extras != null) {
						Company company = extras.getParcelable("data");
						if (company != null) {
							Company.saveCompany(company, database);
							// The result's own extras Bundle becomes the fragment's arguments,
							// with HeaderTitle added.
							extras.putString("HeaderTitle", headerTitle);
							showDetailScreen(extras);
						}
					}
					break;
			}
		}
	}

	public void openHowItWorks() {
		Intent intent = new Intent(view.getActivity(), QuickView.class);
		// Uses howItWorksUrl as loaded by loadDetails, or "" before that.
		intent.putExtra("url", howItWorksUrl);
		intent.putExtra("HeaderTitle", view.getActivity().getString(R.string.how_it_works));
		intent.putExtra("QuickView", 36);
		view.startActivity(intent);
	}

	public void openSearch() {
		Intent intent = new Intent(view.getActivity(), QuickView.class);
		intent.putExtra("HeaderTitle", view.getActivity().getString(R.string.search_company_name));
		intent.putExtra("QuickView", 104);
		view.startActivityForResult(intent, 104);
	}

	public void openTerms() {
		Intent intent = new Intent(view.getActivity(), QuickView.class);
		intent.putExtra("url", termsUrl);
		intent.putExtra("HeaderTitle", view.getActivity().getString(R.string.tnccorporate));
		intent.putExtra("QuickView", 36);
		view.startActivity(intent);
	}

	public void shareOnFacebook() {
		// Any exception from the targeted share or the browser launch falls back to the generic
		// chooser.
		try {
			if (AppUtils2.isAppInstalled(view.getActivity(), "com.facebook.katana")) {
				AppUtils2.shareToPackage(view.getActivity(), "com.facebook.katana", companyName + "\n" + shareUrl, "text/plain");
			} else {
				// shareUrl is appended to the query string as is, without encoding.
				view.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + shareUrl)));
			}
		} catch (Exception ex) {
			AppUtils2.shareText(view.getActivity(), "Share with", companyName + "\n" + shareUrl, "text/plain", companyDetail);
		}
	}

	public void shareOnTwitter() {
		try {
			if (AppUtils2.isAppInstalled(view.getActivity(), "com.twitter.android")) {
				AppUtils2.shareToPackage(view.getActivity(), "com.twitter.android", companyName + "\n" + shareUrl, "text/plain");
			} else {
				view.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?url=" + shareUrl)));
			}
		} catch (Exception ex) {
			AppUtils2.shareText(view.getActivity(), "Share with", companyName + "\n" + shareUrl, "text/plain", companyDetail);
		}
	}

	public void shareOnWhatsApp() {
		try {
			if (AppUtils2.isAppInstalled(view.getActivity(), "com.whatsapp")) {
				AppUtils2.shareToPackage(view.getActivity(), "com.whatsapp", companyName + "\n" + shareUrl, "text/plain");
			} else {
				// When the app is missing, the store page opens instead of a web page.
				AppUtils2.openPlayStore("com.whatsapp", view.getActivity());
			}
		} catch (Exception ex) {
			AppUtils2.shareText(view.getActivity(), "Share with", companyName + "\n" + shareUrl, "text/plain", companyDetail);
		}
	}

	public void shareGeneric() {
		// The body is companyName, a newline and shareUrl; companyDetail is passed as the last
		// argument.
		AppUtils2.shareText(view.getActivity(), "Share with", companyName + "\n" + shareUrl, "text/plain", companyDetail);
	}

	private void loadDetails() {
		// Common parameters come from preferences; the reply is handled on the main thread.
		apiService.getCorporateDetails(AppUtils2.addCommonParamsFromPrefs(sessionManager, null, "api/corporates/corporate_details.json"))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<CorporateDetailsResponse>() {
					@Override
					public void onError(Throwable e) {
						if (view.isAdded()) {
							view.showLoading();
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
					public void onNext(CorporateDetailsResponse response) {
						handleResponse(response);
					}

					private void handleResponse(CorporateDetailsResponse response) {
						if (view.isAdded()) {
							view.showLoading();
							view.hideLoading();
							if (response.isSuccess()) {
								// The view is filled before the fields are copied, and the share
								// fields come from the same response.
								view.showCompany(response.corporateDetails);
								// companyName holds the response's shareText, not a company name.
								companyName = response.corporateDetails.shareText;
								companyDetail = response.corporateDetails.shareSubject;
								shareUrl = response.corporateDetails.shareUrl;
								howItWorksUrl = response.corporateDetails.howItWorksUrl;
								termsUrl = response.corporateDetails.termsAndConditionsUrl;
							}
						}
					}
				});
	}

	private void showDetailScreen(Bundle bundle) {
		if (view.isAdded()) {
			OfferCorporateCompanyDetail fragment = new OfferCorporateCompanyDetail();
			fragment.setArguments(bundle);
			// Replacing content_frame and adding to the back stack lets Back return to this
			// screen.
			view.getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack((String) null).commit();
		}
	}

}
