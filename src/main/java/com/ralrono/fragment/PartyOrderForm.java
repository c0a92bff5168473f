/*
 * Collects a party catering order. When arguments are present, it fetches the cuisine groups and
 * the food types in two parallel requests, and the loading dialog closes (and a retry prompt may
 * appear) only after both have answered. Selections are kept in AppPreferences: rendering,
 * validation and submission read the committed keys selectedCuisineList and selectedFoodTypeList.
 * The date picker keeps the event at least two days after the stored or device today. Submit runs
 * validateForm, posts the fields, and on a Success status replaces this fragment with
 * PartyOrderSuccess; every request is tagged with this fragment and cancelled in onDestroyView.
 */
package com.ralrono.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.adapter.MultiChoiceAdapter;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyOrderForm extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
	/**
	 * Never assigned in this class, so it relies on the injection in onCreate having run before
	 * onCreateView starts loading options.
	 */
	ApiClient apiClient;
	private Activity activity;
	private String headerTitle;
	/**
	 * Null until a date is chosen; the date click handler also resets it to the minimum date when
	 * it is missing or earlier than that minimum.
	 */
	private Calendar selectedDate;
	private Dialog progressDialog;
	/**
	 * Counts the answers, success or error, in the current loadOptions run; the loading dialog is
	 * closed when this reaches 2.
	 */
	private int responseCount;
	private final String logTag = getClass().getName();
	/**
	 * Fixes the format of the submitted event_at text; Locale.ENGLISH keeps the digits ASCII
	 * whatever the device locale.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	/**
	 * Holds cuisine groups, each with its own cuisine_list; while empty, onResume renders the
	 * placeholder label and tapping the field shows an error.
	 */
	private JSONArray cuisineArray = new JSONArray();
	/**
	 * A flat list of food types with id and name, replaced only when the food type response has a
	 * Success status.
	 */
	private JSONArray foodTypeArray = new JSONArray();
	private TextView cuisineView;
	private TextView eventDateView;
	private EditText noOfPeopleField;
	private EditText pincodeField;
	private TextView foodTypeView;
	private EditText nameField;
	private EditText emailField;
	private EditText mobileField;
	/**
	 * Labels appended by each failing option request; showRetryDialog only prompts when this is
	 * non-empty.
	 */
	private String failedSections;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Uses getActivity rather than the passed context; kept for callbacks that run after a
		// request returns.
		this.activity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RalronoApp.getInstance().getAppComponent().inject(this);
		selectedDate = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.party_order_form, container, false);
		cuisineView = (TextView) rootView.findViewById(R.id.tv_cuisine);
		cuisineView.setOnClickListener(this);
		eventDateView = (TextView) rootView.findViewById(R.id.tv_event_date);
		eventDateView.setOnClickListener(this);
		noOfPeopleField = (EditText) rootView.findViewById(R.id.edt_no_people);
		pincodeField = (EditText) rootView.findViewById(R.id.edt_party_pincode);
		foodTypeView = (TextView) rootView.findViewById(R.id.tv_food_type);
		foodTypeView.setOnClickListener(this);
		nameField = (EditText) rootView.findViewById(R.id.name);
		emailField = (EditText) rootView.findViewById(R.id.email);
		mobileField = (EditText) rootView.findViewById(R.id.mobile);
		// Pre-fills the contact fields from stored preference values; the user can still edit them
		// before submitting.
		nameField.setText(AppPreferences.getInstance(getActivity()).getString("UserName"));
		emailField.setText(AppPreferences.getInstance(getActivity()).getString("email"));
		mobileField.setText(AppPreferences.getInstance(getActivity()).getString("mobile_number"));
		TextView submitBtn = (TextView) rootView.findViewById(R.id.submit);
		submitBtn.setOnClickListener(this);
		RelativeLayout mainView = (RelativeLayout) rootView.findViewById(R.id.main_content);
		mainView.setOnClickListener(this);
		// Options are only fetched when arguments were supplied; without them cuisineArray stays
		// empty and headerTitle stays null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			headerTitle = bundle.getString("HeaderTitle");
			loadOptions();
		}
		if (getActivity() instanceof QuickView) {
			((QuickView) getActivity()).showActionBarTitle(headerTitle, false);
		}
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, including after the cuisine chooser activity
		// closes, so the field reflects whatever selectedCuisineList now holds.
		String ids = AppPreferences.getInstance(getActivity()).getString("selectedCuisineList");
		String displayText = getResources().getString(R.string.cuisine);
		JSONArray arr = cuisineArray;
		String dispString = buildSelectedNames(ids, arr, displayText, true, cuisineView);
		cuisineView.setText(dispString);
	}

	/**
	 * Maps a comma-separated id string to comma-joined names and colours the view. Example: ids
	 * "3,7" against items {id 3, name A} and {id 7, name B} gives "A,B,", trimmed to "A,B". Ids
	 * are compared case-insensitively, and empty ids are skipped, so an empty stored value matches
	 * nothing and dispString is returned unchanged with new_edittext_text_color. For cuisines the
	 * break only leaves the inner group loop, so the search continues through the remaining
	 * groups; for food types it stops at the first match.
	 */
	private String buildSelectedNames(String ids, JSONArray arr, String dispString, boolean isCuisineArray, TextView view) {
		String displayString = dispString;
		StringBuilder cuisineNames = new StringBuilder();
		String[] cuisineIds = ids.split(",");
		int length = arr.length();
		for (String id : cuisineIds) {
			for (int i = 0; i < length; i++) {
				if (!id.equalsIgnoreCase("")) {
					JSONObject obj = arr.optJSONObject(i);
					if (isCuisineArray) {
						// cuisines are grouped, each group holds its own "cuisine_list"
						JSONArray cuisineArray = obj.optJSONArray("cuisine_list");
						int cuisineArrayLength = cuisineArray.length();
						for (int j = 0; j < cuisineArrayLength; j++) {
							JSONObject cuisineObj = cuisineArray.optJSONObject(j);
							if (id.equalsIgnoreCase(cuisineObj.optString("id"))) {
								cuisineNames.append(cuisineObj.optString("name")).append(",");
								break;
							}
						}
					} else {
						if (id.equalsIgnoreCase(obj.optString("id"))) {
							cuisineNames.append(obj.optString("name")).append(",");
							break;
						}
					}
				}
			}
		}
		if (cuisineNames.length() == 0) {
			view.setTextColor(ContextCompat.getColor(getActivity(), R.color.new_edittext_text_color));
		} else {
			view.setTextColor(ContextCompat.getColor(getActivity(), R.color.new_afert_fill_text_color));
			// Drops the trailing comma left by the append loop and switches to
			// new_afert_fill_text_color.
			displayString = cuisineNames.substring(0, cuisineNames.length() - 1);
		}
		return displayString;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_cuisine:
				// With no groups, an error is shown instead of opening the chooser.
				if (cuisineArray.length() > 0) {
					// Copies the committed selection into the working key selectCuisineList before
					// the chooser opens; the groups travel as JSON text in the data extra.
					AppPreferences.getInstance(getActivity()).putString("selectCuisineList", AppPreferences.getInstance(getActivity()).getString("selectedCuisineList"));
					Intent intent = new Intent(getActivity(), QuickView.class);
					intent.putExtra("QuickView", 18);
					intent.putExtra("HeaderTitle", headerTitle);
					intent.putExtra("data", cuisineArray.toString());
					startActivity(intent);
				} else {
					AppUtils2.showErrorDialog("Something went wrong", getActivity());
				}
				break;
			case R.id.tv_event_date:
				// A stored today is read by position: characters 0-4 are the year, 5-7 the month
				// and 8-10 the day. A missing value, or one that fails to parse, falls back to the
				// device clock.
				String currentDate = AppPreferences.getInstance(getActivity()).getString("today");
				Calendar minDate;
				if (AppUtils2.valueOrNA(currentDate).equalsIgnoreCase("NA")) {
					minDate = Calendar.getInstance(Locale.ENGLISH);
				} else {
					try {
						int date = Integer.parseInt(currentDate.substring(8, 10));
						// Calendar months are zero-based, so a stored month of 05 becomes 4.
						int month = Integer.parseInt(currentDate.substring(5, 7)) - 1;
						int year = Integer.parseInt(currentDate.substring(0, 4));
						minDate = Calendar.getInstance(Locale.ENGLISH);
						minDate.set(year, month, date);
					} catch (Exception e) {
						minDate = Calendar.getInstance(Locale.ENGLISH);
					}
				}
				// the event must be at least two days ahead
				minDate.add(Calendar.DATE, 2);
				// Clearing the time makes minDate midnight, so the before() check compares whole
				// days with selectedDate, which onDateSet also sets to midnight.
				minDate.set(Calendar.HOUR_OF_DAY, 0);
				minDate.set(Calendar.MINUTE, 0);
				minDate.set(Calendar.SECOND, 0);
				minDate.set(Calendar.MILLISECOND, 0);
				// Keeps an earlier pick if it is still allowed; otherwise the picker opens on the
				// earliest allowed day.
				if (selectedDate == null || selectedDate.before(minDate)) {
					selectedDate = Calendar.getInstance(Locale.ENGLISH);
					selectedDate.setTime(minDate.getTime());
				}
				DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
				// Stops the picker from offering any day before minDate.
				datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
				datePickerDialog.show();
				break;
			case R.id.tv_food_type:
				showFoodTypeDialog();
				break;
			case R.id.submit:
				// Nothing is sent unless every check passes; validateForm shows its own error
				// dialog otherwise.
				boolean isOk = validateForm();
				if (isOk) {
					String selectedCusineId = AppPreferences.getInstance(getActivity()).getString("selectedCuisineList");
					String cusineId = "";
					// Drops the first and last character of the stored selection. validateForm has
					// required at least 3 characters, so something always remains; for example, a
					// 5-character value keeps its middle 3.
					cusineId = cusineId + selectedCusineId.substring(1, selectedCusineId.length() - 1);

					String selectedFoodTypeId = AppPreferences.getInstance(getActivity()).getString("selectedFoodTypeList");
					String foodTypeId = "";
					foodTypeId = foodTypeId + selectedFoodTypeId.substring(1, selectedFoodTypeId.length() - 1);
					// Starts from the common parameters. A JSONException while adding fields is
					// only logged, and the request is still sent with whatever was set.
					JSONObject params = AppUtils2.addCommonJsonParams(activity, (JSONObject) null, "party_orders/create_party_order.json");
					try {
						params.put("cuisines", cusineId);
						// Sends the displayed date text, which onDateSet writes in yyyy-MM-dd
						// form.
						params.put("event_at", eventDateView.getText().toString());
						params.put("number_of_people", noOfPeopleField.getText().toString());
						params.put("pincode", pincodeField.getText().toString());
						params.put("food_type", foodTypeId);
						params.put("name", nameField.getText().toString());
						params.put("email", emailField.getText().toString());
						params.put("contact_no", mobileField.getText().toString());
					} catch (JSONException e) {
						Logger.logException(logTag, "" + e.getMessage(), e);
					}
					// Cannot be dismissed by the user; both callbacks close it through
					// dismissProgress.
					progressDialog = AppUtils2.showProgressDialog(activity);
					progressDialog.setCancelable(false);
					progressDialog.show();
					Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissProgress();
								// Only a case-insensitive Success status moves on, and the server
								// message becomes the success text; otherwise it becomes the error
								// dialog text. A missing status makes getString throw, which is
								// only logged.
								if (response.getString("status").equalsIgnoreCase("Success")) {
									Fragment fragment = new PartyOrderSuccess();
									Bundle bundle = new Bundle();
									bundle.putString("HeaderTitle", headerTitle);
									bundle.putString("data", response.optString("message"));
									fragment.setArguments(bundle);
									// Added to the back stack, so Back returns to this form.
									getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack((String) null).commit();
								} else {
									AppUtils2.showErrorDialog(response.optString("message"), getActivity());
								}
							} catch (Exception e) {
								Logger.logException(logTag, "" + e.getMessage(), e);
							}
						}
					};
					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								dismissProgress();
								// Connection and timeout failures get the internet message; any
								// other error gets the generic one.
								if (error instanceof NoConnectionError || error instanceof TimeoutError) {
									AppUtils2.showErrorDialog(getString(R.string.internet_error_msg), activity);
								} else {
									AppUtils2.showErrorDialog(getString(R.string.common_error_msg), activity);
								}
							} catch (Exception e) {
								Logger.logException(logTag, "" + e.getMessage(), e);
							}
						}
					};
					String getOffersUrl = com.ralrono.utils.ApiKeys.baseUrl() + "api/party_orders/create_party_order.json";
					// Tagged with this fragment, the same object onDestroyView passes to
					// cancelRequests.
					apiClient.makeRequest(1, getOffersUrl, null, params, listener, errorListener, this);
				}
				break;
			case R.id.main_content:
				// Tapping the background hides the keyboard.
				AppUtils2.hideKeyboard(getActivity(), emailField);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int date) {
		// Stores the pick at midnight so it compares by day with the minDate built in onClick; the
		// month argument is already zero-based, as Calendar expects.
		selectedDate = Calendar.getInstance(Locale.ENGLISH);
		selectedDate.set(year, month, date);
		selectedDate.set(Calendar.HOUR_OF_DAY, 0);
		selectedDate.set(Calendar.MINUTE, 0);
		selectedDate.set(Calendar.SECOND, 0);
		selectedDate.set(Calendar.MILLISECOND, 0);
		eventDateView.setTextColor(ContextCompat.getColor(getActivity(), R.color.new_afert_fill_text_color));
		try {
			// Writes the yyyy-MM-dd text that submit later sends as event_at; if formatting fails,
			// the field is emptied.
			String createDate = dateFormat.format(selectedDate.getTime());
			eventDateView.setText(createDate);
		} catch (Exception e) {
			Logger.logException(logTag, "" + e, e);
			eventDateView.setText("");
		}
	}

	/**
	 * Fires the cuisine and food type requests back to back without waiting, sharing one
	 * non-cancelable loading dialog. Each of the four callbacks increments responseCount, so
	 * whichever answer arrives second dismisses the dialog and calls showRetryDialog; if the
	 * fragment is no longer added, or the dialog is gone by then, nothing is closed. Each callback
	 * also clears its committed selection key, so every load, including a retry, discards earlier
	 * choices.
	 */
	private void loadOptions() {
		// Reset so that a retry counts its own two answers from zero and starts with no failure
		// labels.
		responseCount = 0;
		failedSections = "";
		final Dialog loadingDialog = AppUtils2.showProgressDialog(getActivity());
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		String URL = com.ralrono.utils.ApiKeys.baseUrl() + "api/party_orders/get_cuisine_list.json";
		Response.Listener<JSONObject> responselistener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				responseCount = responseCount + 1;
				Logger.logDebug(logTag, "getCuisines:response: " + response);
				try {
					AppPreferences.getInstance(activity).putString("selectedCuisineList", "");
					JSONArray cuisineList = response.optJSONArray("cuisine_list");
					// No status check here: a response without cuisine_list leaves an empty array.
					cuisineArray = cuisineList != null ? cuisineList : new JSONArray();
				} catch (Exception e) {
					Logger.logException(logTag, "" + e.getMessage(), e);
				}
				// the dialog closes once both requests have answered
				if (isAdded() && loadingDialog != null && loadingDialog.isShowing()) {
					if (responseCount == 2) {
						loadingDialog.dismiss();
						showRetryDialog();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				responseCount = responseCount + 1;
				try {
					AppPreferences.getInstance(activity).putString("selectedCuisineList", "");
					// showRetryDialog only checks the label text for emptiness.
					failedSections = failedSections + " Address,";
				} catch (Exception e) {
					Logger.logException(logTag, "" + e.getMessage(), e);

				}
				if (isAdded() && loadingDialog != null && loadingDialog.isShowing()) {
					if (responseCount == 2) {
						loadingDialog.dismiss();
						showRetryDialog();
					}
				}
			}
		};
		apiClient.makeRequest(0, URL, AppUtils2.addCommonParams(activity, (HashMap) null, "party_orders/get_cuisine_list.json"), null, responselistener, errorListener, this);
		Response.Listener<JSONObject> foodTypeRsp = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				responseCount = responseCount + 1;
				Logger.logDebug(logTag, "getFoodTypes:response: " + response);
				try {
					AppPreferences.getInstance(activity).putString("selectedFoodTypeList", "");
					// A non-Success status keeps the previous food types and shows the server
					// message instead.
					if (response.getString("status").equalsIgnoreCase("Success")) {
						foodTypeArray = response.optJSONArray("food_type_list");
					} else if (isAdded()) {
						AppUtils2.showErrorDialog(response.getString("message"), activity);
					}
				} catch (Exception e) {
					Logger.logException(logTag, "" + e.getMessage(), e);
				}
				if (isAdded() && loadingDialog != null && loadingDialog.isShowing()) {
					if (responseCount == 2) {
						loadingDialog.dismiss();
						showRetryDialog();
					}
				}
			}
		};
		Response.ErrorListener foodTypeErrorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				responseCount = responseCount + 1;
				try {
					AppPreferences.getInstance(activity).putString("selectedFoodTypeList", "");
					failedSections = failedSections + " Time slot,";
				} catch (Exception e) {
					Logger.logException(logTag, "" + e.getMessage(), e);

				}
				if (isAdded() && loadingDialog != null && loadingDialog.isShowing()) {
					if (responseCount == 2) {
						loadingDialog.dismiss();
						showRetryDialog();
					}
				}
			}
		};
		String foodTypeUrl = com.ralrono.utils.ApiKeys.baseUrl() + "api/party_orders/get_food_type_list.json";
		// Sent right after the cuisine request, so the two may answer in either order.
		apiClient.makeRequest(0, foodTypeUrl, AppUtils2.addCommonParams(activity, (HashMap) null, "party_orders/get_food_type_list.json"), null, foodTypeRsp, foodTypeErrorListener, this);
	}

	/**
	 * Prompts only when at least one of the two loads failed; Retry restarts both loads, and
	 * Cancel leaves the form with whatever options arrived.
	 */
	protected void showRetryDialog() {
		if (!failedSections.equalsIgnoreCase("")) {
			DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loadOptions();
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			AppUtils2.showCustomDialog(getActivity(), null, getString(R.string.MSG_INTENET_ERROR), retryListener, cancelListener, getString(R.string.button_retry), getString(R.string.button_cancel));
		}
	}

	/**
	 * Checks the fields in screen order and stops at the first failure, showing its message and
	 * returning false. The people count is parsed up front: non-numeric text such as "ten" leaves
	 * it at 0, so it passes the non-empty check and then fails the minimum of 10. Pincode and
	 * mobile are checked only by length, exactly 6 and 10 characters. A stored selection of 2 or
	 * fewer characters counts as nothing chosen.
	 */
	private boolean validateForm() {
		boolean isOk = false;
		int numberofPeople = 0;
		try {
			numberofPeople = Integer.parseInt(noOfPeopleField.getText().toString());
		} catch (Exception e) {
			Logger.logException(logTag, "" + e.getMessage(), e);

		}
		String selectedCuisineList = AppPreferences.getInstance(getActivity()).getString("selectedCuisineList");
		String selectedFoodTypeList = AppPreferences.getInstance(getActivity()).getString("selectedFoodTypeList");
		if (selectedCuisineList.length() <= 2) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_SELECT_CUISINE), getActivity(), false);
		} else if (AppUtils2.valueOrDefault(eventDateView.getText().toString(), "Event date").equalsIgnoreCase("Event date")) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_ENTER_EVENT), getActivity(), false);
		} else if (!AppUtils2.isValidText(noOfPeopleField.getText().toString())) {
			AppUtils2.showErrorDialogWithFinish("Please enter no. of people", getActivity(), false);
		} else if (numberofPeople < 10) {
			AppUtils2.showErrorDialogWithFinish("Sorry, number of people cannot be less than 10", getActivity(), false);
		} else if (!AppUtils2.isValidText(pincodeField.getText().toString())) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_ENTER_PINCODE), getActivity(), false);
		} else if (pincodeField.getText().toString().length() != 6) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_VALID_PINCODE), getActivity(), false);
		} else if (selectedFoodTypeList.length() <= 2) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_SELECT_FOOD_TYPE), getActivity(), false);
		} else if (!AppUtils2.isValidText(nameField.getText().toString())) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_ENTER_NAME), getActivity(), false);
		} else if (!AppUtils2.isValidText(emailField.getText().toString())) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_ENTER_EMAIL), getActivity(), false);
		} else if (!AppUtils2.isValidEmail(emailField.getText().toString())) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_VALID_EMAIL), getActivity(), false);
		} else if (!AppUtils2.isValidText(mobileField.getText().toString())) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_ENTER_MOBILE), getActivity(), false);
		} else if (mobileField.getText().toString().length() != 10) {
			AppUtils2.showErrorDialogWithFinish(getString(R.string.MSG_VALID_MOBILE), getActivity(), false);
		} else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Lists foodTypeArray in a multi-choice list. Choices are committed only by Done, which copies
	 * selectFoodTypeList (not written in this class) into selectedFoodTypeList and re-renders the
	 * field; closing the dialog any other way keeps the previous committed choice.
	 */
	private void showFoodTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View layout = inflater.inflate(R.layout.common_list_view_layout_new, null);
		builder.setView(layout);
		builder.setTitle(null);
		ListView lv = (ListView) layout.findViewById(R.id.list);
		ArrayList<JSONObject> jsonArray = new ArrayList<JSONObject>();
		int length = foodTypeArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject object = foodTypeArray.optJSONObject(i);
			jsonArray.add(object);
		}
		lv.setAdapter(new MultiChoiceAdapter(getActivity(), jsonArray, false));
		lv.setDivider(null);
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AppPreferences.getInstance(getActivity()).putString("selectedFoodTypeList", AppPreferences.getInstance(getActivity()).getString("selectFoodTypeList"));
				String displayText = getResources().getString(R.string.food_type);
				String ids = AppPreferences.getInstance(getActivity()).getString("selectedFoodTypeList");
				foodTypeView.setText(buildSelectedNames(ids, foodTypeArray, displayText, false, foodTypeView));
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the option loads and any pending submit, all of which were tagged with this
		// fragment.
		apiClient.cancelRequests(this);
	}

	/**
	 * Nulls the field after closing, so a second call does nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
