/*
 * Drives the company discount screen. It loads a company's details from the API for an id that
 * comes from the launch bundle or from a search result. It keeps the returned share texts, terms
 * URL, pre-order flag and address list in fields and passes the pieces to the view. Addresses are
 * picked or created through QuickView activities, and their results come back through
 * onActivityResult. proceed then stores the coupon and address, settles the delivery date and
 * selects the address's locality, asking first to clear the cart when the cart's date no longer
 * matches.
 */
package com.ralrono.corporate.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.corporate.contract.CompanyDetailContract;
import com.ralrono.corporate.model.AddressResponse;
import com.ralrono.corporate.model.Company;
import com.ralrono.corporate.model.CompanyDetailsResponse;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.model.Address;
import com.ralrono.location.model.Locality;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CompanyPresenter extends BasePresenter<CompanyDetailContract.CompanyDetailView> {
	/**
	 * Logger tag for every log call in this class.
	 */
	private final String tag = CompanyPresenter.class.getSimpleName();
	/**
	 * Set by init or by a search result; sent with the address selection intent and with the
	 * create-address request.
	 */
	private String companyId;
	/**
	 * The share texts and terms URL stay empty strings until a details load succeeds, so sharing
	 * before that sends empty text.
	 */
	private String shareText = "";
	private String shareSubject = "";
	private String termsUrl = "";
	/**
	 * While this is null, proceed only shows a prompt. It is set by a load with exactly one
	 * address, by a successful address creation, or by a picker result with code 107.
	 */
	private Address selectedAddress;
	/**
	 * Replaced on each successful load and appended to by picker results; handed to the selection
	 * screen as its list.
	 */
	private ArrayList<Address> addresses = new ArrayList<>();
	/**
	 * Copied from the response's preOrder flag. When false, proceed uses the saved delivery date
	 * as is instead of the next day.
	 */
	private boolean deliverNextDay;

	/**
	 * The session, cartManager and apiService fields are still null after construction until the
	 * members injector fills them.
	 */
	protected CompanyPresenter(CompanyDetailContract.CompanyDetailView companyDetailView) {
		super(companyDetailView);
	}

	/**
	 * Protected so that CompanyPresenterMembersInjector, in the same package, can assign these
	 * after construction.
	 */
	protected AppPreferences session;
	protected RalroNoDbHelper cartManager;
	protected ApiService apiService;

	/**
	 * The result arrives in onActivityResult under request code 104, which reloads the details for
	 * the chosen company.
	 */
	public void openCompanySearch() {
		Intent intent = new Intent(view.getHostActivity(), QuickView.class);
		intent.putExtra("HeaderTitle", view.getHostActivity().getString(R.string.search_company_name));
		intent.putExtra("QuickView", 104);
		view.getFragment().startActivityForResult(intent, 104);
	}

	/**
	 * Failures while building or starting the intent are only logged, so nothing opens. The result
	 * returns under code 113.
	 */
	public void openAddressSelection() {
		try {
			Intent intent = new Intent(view.getHostActivity(), QuickView.class);
			intent.putExtra("QuickView", 113);
			intent.putExtra("HeaderTitle", "Select Delivery Address");
			intent.putParcelableArrayListExtra("list", addresses);
			intent.putExtra("company_id", companyId);
			view.getFragment().startActivityForResult(intent, 113);
		} catch (Exception ex) {
			Logger.logException(tag, String.valueOf(ex.getMessage()), ex);
		}
	}

	/**
	 * Started without a result; the URL is empty if no load has succeeded yet.
	 */
	public void openTerms() {
		Intent intent = new Intent(view.getHostActivity(), QuickView.class);
		intent.putExtra("url", termsUrl);
		intent.putExtra("HeaderTitle", view.getHostActivity().getString(R.string.tnccorporate));
		intent.putExtra("QuickView", 36);
		view.getFragment().startActivity(intent);
	}

	public void proceed() {
		if (selectedAddress != null) {
			// The coupon and address id are stored before any date check, so they persist even if
			// the clear-cart dialog is never confirmed.
			session.put("CorporateCoupon", view.getCouponCode());
			session.put("corporate_address_id", selectedAddress.addressDetails.addressId); //set in share pref
			int cartCount = CartDatabase.getTotalItemCount(cartManager);
			Date cartDate = CartDatabase.getLatestTimeStamp(cartManager, session);

			//delivery next day case
			if (deliverNextDay) {
				// The target is the next day, e.g. a delivery calendar on the 10th becomes the
				// 11th.
				final Calendar calendar = AppUtils2.getDeliveryCalendar(session);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				try {
					// The dialog appears only when the cart has items and its latest timestamp
					// differs from the target; an empty cart goes straight to the else branch.
					if (cartCount > 0 && AppUtils2.compareDates(cartDate, calendar.getTime()) != 0) {
						// Clearing, saving and locality selection happen only when the dialog
						// button fires; the final calendar is captured for that later call.
						DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									CartDatabase.clearCart(cartManager);
									AppUtils2.saveDeliveryDate(calendar.getTime(), session);

									// The address's own coordinates and details are copied onto
									// its locality, so selectLocality receives them through the
									// locality alone.
									selectedAddress.locality.latitude = selectedAddress.addressDetails.latitude;
									selectedAddress.locality.longitude = selectedAddress.addressDetails.longitude;
									selectedAddress.locality.applyAddressDetails(selectedAddress.addressDetails);

									// The same call, with the same arguments, ends all four paths
									// of proceed.
									Locality.selectLocality(selectedAddress.locality, 0L, false, false, view.getHostActivity(), cartManager, session);
								} catch (Exception ex) {
									Logger.logException(tag, String.valueOf(ex.getMessage()), ex);
								}
							}
						};
						// proceed returns here with the delivery date not yet saved; everything
						// else waits for the button.
						AppUtils2.showConfirmDialog(view.getHostActivity(), view.getHostActivity().getString(R.string.lbl_clear_cart), view.getHostActivity().getString(R.string.msg_clear_existing_items_in_cart), buttonListener);
					} else {
						try {
							AppUtils2.saveDeliveryDate(calendar.getTime(), session);

							selectedAddress.locality.latitude = selectedAddress.addressDetails.latitude;
							selectedAddress.locality.longitude = selectedAddress.addressDetails.longitude;
							selectedAddress.locality.applyAddressDetails(selectedAddress.addressDetails);

							Locality.selectLocality(selectedAddress.locality, 0L, false, false, view.getHostActivity(), cartManager, session);
						} catch (Exception ex) {
							Logger.logException(tag, String.valueOf(ex), ex);
						}
					}
				} catch (Exception ex) {
					Logger.logException(tag, String.valueOf(ex), ex);
				}
			} else {
				try {
					// Without pre-order, the current saved delivery date is reused as the target.
					final Date date = AppUtils2.getDeliveryDate(session);
					if (cartCount > 0 && AppUtils2.compareDates(cartDate, date) != 0) {
						DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									CartDatabase.clearCart(cartManager);
									AppUtils2.saveDeliveryDate(date, session);

									selectedAddress.locality.latitude = selectedAddress.addressDetails.latitude;
									selectedAddress.locality.longitude = selectedAddress.addressDetails.longitude;
									selectedAddress.locality.applyAddressDetails(selectedAddress.addressDetails);

									Locality.selectLocality(selectedAddress.locality, 0L, false, false, view.getHostActivity(), cartManager, session);
								} catch (Exception ex) {
									Logger.logException(tag, String.valueOf(ex.getMessage()), ex);
								}
							}
						};
						AppUtils2.showConfirmDialog(view.getHostActivity(), view.getHostActivity().getString(R.string.lbl_clear_cart), view.getHostActivity().getString(R.string.msg_clear_existing_items_in_cart), buttonListener);
					} else {
						// This path has no inner try, so a failure here is caught and logged by
						// the outer handler.
						AppUtils2.saveDeliveryDate(date, session);

						selectedAddress.locality.latitude = selectedAddress.addressDetails.latitude;
						selectedAddress.locality.longitude = selectedAddress.addressDetails.longitude;
						selectedAddress.locality.applyAddressDetails(selectedAddress.addressDetails);

						Locality.selectLocality(selectedAddress.locality, 0L, false, false, view.getHostActivity(), cartManager, session);
					}
				} catch (Exception ex) {
					Logger.logException(tag, String.valueOf(ex), ex);
				}
			}
		} else {
			// Nothing is stored when no address is selected.
			view.showTitle(view.getHostActivity().getString(R.string.msg_please_select_address));
		}
	}

	/**
	 * The request runs on the io scheduler with callbacks on the main thread. Its disposable is
	 * registered so onDestroy can cancel it.
	 */
	private void loadCompanyDetails(String id) {
		// The view is switched before the request starts; both onNext and onError call
		// showProgress to switch it back.
		view.hideProgress();
		view.showEmpty(); //show empty layout
		apiService.getCompanyDetails(id, AppUtils2.getCommonParams(session, (HashMap) null, "api/corporates/company_details.json"))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<CompanyDetailsResponse>() {

					@Override
					public void onSubscribe(Disposable d) {
						addDisposable(d);
					}

					@Override
					public void onNext(CompanyDetailsResponse response) {
						// A response that arrives after the view is detached is dropped, and no
						// fields are updated.
						if (view.isAdded()) {
							view.showProgress();
							view.close();
							try {
								if (response.isSuccess()) {
									// Empty image or logo values skip the view calls, leaving
									// whatever the view already shows.
									if (AppUtils2.isNotEmpty(response.companyDetails.headerImageUrl)) {
										view.showError(response.companyDetails.headerImageUrl);
									}
									if (AppUtils2.isNotEmpty(response.companyDetails.companyLogo)) {
										view.showAddress(response.companyDetails.companyLogo);
									}
									view.showDetails(response.companyDetails.couponAboveText, response.companyDetails.couponBottomText, response.companyDetails.coupon, response.companyDetails.corporateCouponDiscountTitle);

									termsUrl = response.companyDetails.termsAndConditionsUrl;
									shareText = response.companyDetails.shareText;
									shareSubject = response.companyDetails.shareSubject;
									deliverNextDay = response.companyDetails.preOrder;

									view.showEmail(response.companyDetails.orderNowButtonText);
									// Exactly one address is auto-selected. Zero or several, e.g.
									// two, clear the selection and show the prompt text instead.
									if (response.addresses.size() == 1) {
										selectedAddress = response.addresses.get(0);
										view.showWebsite(selectedAddress.addressDetails.address + ", " + selectedAddress.locality.name + ", " + selectedAddress.locality.parentLocalityName);
									} else {
										view.showWebsite(view.getHostActivity().getString(R.string.select_delivary_address));
										selectedAddress = null;
									}

									// The list is replaced rather than merged, so loading another
									// company drops the previous company's addresses.
									addresses.clear();
									addresses.addAll(response.addresses);
								} else {
									//on Fail
									showToast(response.message);
								}
							} catch (Exception ex) {
								Logger.logException(tag, String.valueOf(ex.getMessage()), ex);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						// Only the view state is switched back; no message is shown and the fields
						// keep their earlier values.
						view.showProgress();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * If the package is installed, the share text goes straight to it; otherwise its store page
	 * opens. Any exception falls back to the system chooser with the subject.
	 */
	public void shareViaHangouts() {
		try {
			//Locate app by using a package name
			if (AppUtils2.isAppInstalled(view.getHostActivity(), "com.google.android.talk"))
				AppUtils2.shareToApp(view.getHostActivity(), "com.google.android.talk", shareText, "text/plain");
			else AppUtils2.openInStore("com.google.android.talk", view.getHostActivity());
		} catch (Exception e) {
			Logger.logMessage(tag, String.valueOf(e.getMessage()));
			AppUtils2.shareWithChooser(view.getHostActivity(), "Share with", shareText, "text/plain", shareSubject);
		}
	}

	/**
	 * Same install check, store fallback and chooser fallback as shareViaHangouts, with another
	 * package.
	 */
	public void shareViaSkype() {
		try {
			//Locate app by using a package name
			if (AppUtils2.isAppInstalled(view.getHostActivity(), "com.skype.raider"))
				AppUtils2.shareToApp(view.getHostActivity(), "com.skype.raider", shareText, "text/plain");
			else AppUtils2.openInStore("com.skype.raider", view.getHostActivity());
		} catch (Exception e) {
			Logger.logMessage(tag, String.valueOf(e.getMessage()));
			AppUtils2.shareWithChooser(view.getHostActivity(), "Share with", shareText, "text/plain", shareSubject);
		}
	}

	/**
	 * Same pattern as shareViaHangouts, with another package.
	 */
	public void shareViaWhatsApp() {
		try {
			//Locate app by using a package name
			if (AppUtils2.isAppInstalled(view.getHostActivity(), "com.whatsapp"))
				AppUtils2.shareToApp(view.getHostActivity(), "com.whatsapp", shareText, "text/plain");
			else AppUtils2.openInStore("com.whatsapp", view.getHostActivity());
		} catch (Exception e) {
			Logger.logMessage(tag, String.valueOf(e.getMessage()));
			AppUtils2.shareWithChooser(view.getHostActivity(), "Share with", shareText, "text/plain", shareSubject);
		}
	}

	public void share() {
		AppUtils2.shareWithChooser(view.getHostActivity(), "Share with", shareText, "text/plain", shareSubject);
	}

	/**
	 * With a null bundle nothing happens. A bundle without a company finishes the host activity. A
	 * name such as Alpha is shown as Alpha Discount.
	 */
	public void init(Bundle savedInstanceState, Bundle bundle) {
		if (bundle != null) {
			Company company = bundle.getParcelable("data");
			if (company != null) {
				companyId = String.valueOf(company.id);
				if (AppUtils2.isNotEmpty(company.name)) {
					company.name = company.name + " Discount";
					view.showMessage(company.name);
				}
				loadCompanyDetails(companyId);
			} else {
				view.getHostActivity().finish();
			}
		}
	}

	/**
	 * Cancels every request registered through addDisposable.
	 */
	public void onDestroy() {
		dispose();
	}

	/**
	 * Skipped when the view is detached, so a late callback cannot show a toast.
	 */
	private void showToast(String msg) {
		//show user messages
		if (view.isAdded()) AppUtils2.showToast(msg, (Context) view.getHostActivity());
	}

	/**
	 * Registers a picked address for the company on the server. On success the returned id
	 * replaces the address's own id and the address becomes the selection. Unlike the 107 result,
	 * the address is not added to addresses here.
	 */
	private void createCompanyAddress(final Address address) {
		view.hideProgress();
		view.showEmpty(); //show empty layout
		// The path keeps its placeholder text; the company id is passed to the API call as its own
		// argument.
		JsonObject jsonObject = AppUtils2.getCommonJsonParams(session, (JsonObject) null, "api/corporates/{company_id}/create_address.json"); //get common params

		try {
			jsonObject.addProperty("corporative_address_id", String.valueOf(address.addressDetails.addressId));
		} catch (Exception e) {
			// If reading the id throws, fresh common params without the id are sent instead.
			jsonObject = AppUtils2.getCommonJsonParams(session, (JsonObject) null, "api/corporates/{company_id}/create_address.json"); //get common params
		}

		apiService.createCorporateAddress(companyId, jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AddressResponse>() {
			@Override
			public void onSubscribe(Disposable d) {
				addDisposable(d);
			}

			@Override
			public void onNext(AddressResponse response) {
				if (view.isAdded()) {
					view.showProgress();
					view.close();
					if (response.isSuccess()) {
						// A success with no address leaves the current selection unchanged.
						if (response.address != null) {
							// This server id is what proceed later stores as corporate_address_id.
							address.addressDetails.addressId = response.address.addressId;
							selectedAddress = address;
							view.showWebsite(selectedAddress.addressDetails.address + ", " + selectedAddress.locality.name + ", " + selectedAddress.locality.parentLocalityName);
						}
					} else {
						//on Fail
						String strMessage = AppUtils2.isEmpty((CharSequence) response.message) ? view.getHostActivity().getString(R.string.common_error_msg) : response.message;
						// An empty server message falls back to the common error text.
						view.showTitle(strMessage);
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				if (view.isAdded()) {
					view.showProgress();
					view.close();

					// An IOException shows the internet error text; any other error shows the
					// common error text.
					String strMessage = (e instanceof IOException) ? view.getHostActivity().getString(R.string.MSG_INTENET_ERROR) : view.getHostActivity().getString(R.string.common_error_msg);
					view.showTitle(strMessage);
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored. Null data yields a null bundle, which every case skips.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = null;
			if (data != null) {
				bundle = data.getExtras();
			}
			switch (requestCode) {
				// The company is saved through Company.saveCompany and then loaded like in init. A
				// missing company here leaves the screen as it is instead of finishing it.
				case 104:
					if (bundle != null) {
						Company company = bundle.getParcelable("data");
						if (company != null) {
							Company.saveCompany(company, cartManager);
							companyId = String.valueOf(company.id);
							if (AppUtils2.isNotEmpty(company.name)) {
								company.name = company.name + " Discount";
								view.showMessage(company.name);
							}
							loadCompanyDetails(companyId);
						}
					}
					break;
				case 113:
					if (bundle != null) {
						try {
							// The value defaults to 0 when absent. 0 means an existing address
							// that must be created on the server; 107 means an address already
							// built and passed back under data. Other codes do nothing.
							int addressRequestCode = bundle.getInt("add_address_request_code", 0);
							if (addressRequestCode == 0) {
								Address address = bundle.getParcelable("address");
								if (address != null) {
									createCompanyAddress(address);
								}
							} else {
								switch (addressRequestCode) {
									case 107:
										try {
											selectedAddress = bundle.getParcelable("data");
											if (selectedAddress != null) {
												view.showWebsite(selectedAddress.addressDetails.address + ", " + selectedAddress.locality.name + ", " + selectedAddress.locality.parentLocalityName);
												showToast("Address created successfully!");
												// Appended so that reopening the selection screen
												// lists it.
												addresses.add(selectedAddress);
											}
										} catch (Exception e) {
											Logger.logException(tag, String.valueOf(e.getMessage()), e);
										}
										break;
								}
							}
						} catch (Exception ex) {
							Logger.logException(tag, String.valueOf(ex.getMessage()), ex);
						}
					}
					break;
			}
		}
	}
}
