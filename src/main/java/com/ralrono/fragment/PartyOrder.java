/*
 * Loads a party-order screen whose title, description and background image come from a GET request
 * made when the view is built with arguments. The fields picasso, httpRequester and contactInfo
 * are never assigned here; onCreate hands the fragment to the app component's injectPartyOrder
 * before any of them is read. Response and error listeners touch the views only while the fragment
 * is added, and a network error offers a retry that calls loadPartyOrder again. Requests tagged
 * with this fragment are cancelled in onDestroyView, and the progress dialog is dismissed in
 * onStop.
 */
package com.ralrono.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class PartyOrder extends Fragment implements View.OnClickListener {

	Picasso picasso;
	com.ralrono.utils.ApiClient httpRequester;
	com.ralrono.database.RalroNoDbHelper contactInfo;
	private Context hostContext;
	/**
	 * getClass() is the runtime class, so a subclass logs under its own name.
	 */
	private final String logTag=getClass().getName();
	/**
	 * Created on the first load and reused by every retry.
	 */
	private Dialog progressDialog = null;
	private ImageView backgroundImage;
	/**
	 * Stays null when no arguments are given, and onResume then passes null to the host's title
	 * setter.
	 */
	private String headerTitle;
	private TextView titleView;
	private TextView descriptionView;

	@Override
	public void onAttach(Context activityContext) {
		super.onAttach(activityContext);
		// Kept for addCommonParams when the request is built.
		this.hostContext = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RalronoApp.getInstance().getAppComponent().injectPartyOrder(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View partyOrderView= inflater.inflate(R.layout.party_order, container, false);

		backgroundImage = (ImageView)partyOrderView.findViewById(R.id.image);

		TextView button_fill_form = (TextView)partyOrderView.findViewById(R.id.fill_form);
		button_fill_form.setOnClickListener(this);
		titleView = (TextView)partyOrderView.findViewById(R.id.title_party_order);
		descriptionView = (TextView)partyOrderView.findViewById(R.id.description_party_order);

		TextView textview_call = (TextView)partyOrderView.findViewById(R.id.tv_call);
		textview_call.setOnClickListener(this);
		textview_call.setText(AppSettings.getContactPhone(contactInfo));

		AppUtils2.applyImageLayout(backgroundImage, getActivity());

		Bundle args = getArguments();
		// Without arguments no request is sent and the views keep their layout defaults.
		if (args != null) {
			headerTitle = args.getString("HeaderTitle");
			loadPartyOrder();
		}

		return partyOrderView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the title is set again after returning from QuickView; hosts of
		// other types get no title.
		if(getActivity() instanceof QuickView) {
			((QuickView) getActivity()).setTitle(headerTitle, false);
		}else if(getActivity() instanceof HomeActivity){
			((HomeActivity) getActivity()).setTitle(false, headerTitle);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_call:
				try {
					String toEmail = AppSettings.getContactEmail(contactInfo);
					// The catch turns a missing email handler into a toast instead of a crash.
					AppUtils2.sendEmail(getActivity(), "Complete using", new String[]{toEmail}, "Party Order", "");
				}
				catch (ActivityNotFoundException ex) {
					AppUtils2.showToast("Could not open email client.", getActivity());
				}
				break;
			case R.id.fill_form:
				//clear earlier selection
				AppPreferences.forContext(getActivity()).putString("selectedFoodTypeList", "");
				AppPreferences.forContext(getActivity()).putString("selectedCuisineList", "");
				Intent intent = new Intent(getActivity(), QuickView.class);
				intent.putExtra("QuickView", 17);
				intent.putExtra("HeaderTitle", headerTitle);
				// Started through the activity, so request code 17 comes back to the activity's
				// onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 17);
				getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
				break;
		}
	}

	private void loadPartyOrder() {

		if(progressDialog == null) {
			progressDialog = AppUtils2.showProgressDialog(getActivity());
			// Not cancelable, so it closes only when a listener or onStop dismisses it.
			progressDialog.setCancelable(false);
		}
		progressDialog.show();

		Response.Listener<JSONObject> resultToProcess= new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {

				// A reply after the fragment is detached would find getActivity null, so it is
				// dropped.
				if(!isAdded())
					return;
				try {
					// A missing status or message key throws, is logged below, and the dialog is
					// still dismissed.
					if (response.getString("status").equalsIgnoreCase("Success")) {

						// The image and its cached URL change only when a usable URL is sent;
						// otherwise the old image stays.
						if (AppUtils2.isValidText(response.optString("bg_image_url"))) {
							picasso.load(response.optString("bg_image_url")).into(backgroundImage);
							AppPreferences.forContext(getActivity()).putString("party_order_image_url", response.optString("bg_image_url"));
						}
						// optString yields an empty string for a missing key, so the title is
						// cleared rather than failing.
						titleView.setText(response.optString("title").toUpperCase());
						descriptionView.setText(response.optString("description"));
					} else {
						AppUtils2.showErrorDialog(response.getString("message"), getActivity());
					}
				} catch (Exception e) {
					Logger.logError(logTag, String.valueOf(e.getMessage()), e);
				}
				if (null != progressDialog && progressDialog.isShowing())
					progressDialog.dismiss();
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if(!isAdded())
					return;
				try {
					showNetworkError();
				}
				catch (Exception e) {
					Logger.logError(logTag, String.valueOf(e.getMessage()), e);
				}
				if (null != progressDialog && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		};

		// Passing this as the tag lets onDestroyView cancel just this fragment's requests.
		httpRequester.request(Request.Method.GET, com.ralrono.utils.ApiKeys.baseUrl() + "api/party_orders/get_party_order_detail.json",
				AppUtils2.addCommonParams(hostContext, null, "party_orders/get_party_order_detail.json") , null, resultToProcess, errorListener, this);


	}

	protected void showNetworkError() {

		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadPartyOrder();
			}
		};

		// Cancel only closes the dialog, leaving the screen with whatever it had loaded.
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};

		AppUtils2.showCustomDialog(getActivity(), null, getString(R.string.MSG_INTENET_ERROR), okListener, cancelListener,
				getString(R.string.button_retry), getString(R.string.button_cancel));

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		httpRequester.cancelRequests(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// A reply that arrives later sees isShowing false and skips a second dismiss.
		if(null != progressDialog && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
