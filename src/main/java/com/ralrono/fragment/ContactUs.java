/*
 * Shows a contact form and the app's contact email and phone, and sends the form as feedback to
 * the server. The name, email and mobile fields are prefilled from saved preferences, and the
 * contact details come from AppSettings through the injected database helper. Tapping send
 * validates the fields in a fixed order, shows a blocking progress dialog, builds a JSON body and
 * POSTs it through the injected ApiClient, tagged with this fragment. Both response callbacks
 * return early once the fragment is detached, and onDestroyView cancels any request still tagged
 * with it. Injection in onCreate must run before onCreateView, which reads appConfig.
 */
package com.ralrono.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ContactUs extends Fragment implements View.OnClickListener {

    /**
     * Tag passed to Logger when adding the form fields to the request JSON fails.
     */
    private final String logTag = getClass().getName();

    private EditText nameField, mobileField, emailField, addressField;
    /**
     * Created on the first send and reused. A response sets it to null so the next send builds a
     * new one, while onStop only dismisses it and keeps the reference.
     */
    private Dialog progressDialog = null;

    @Inject
    ApiClient apiRequester;

    @Inject
    RalroNoDbHelper appConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fills apiRequester and appConfig; onCreateView reads appConfig for the contact email and
        // phone, so this has to come first.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        ((LinearLayout) rootView.findViewById(R.id.main_content)).setOnClickListener(this);
        nameField = (EditText) rootView.findViewById(R.id.name);
        // Strips digits as the user types, so typing "Ann3" leaves "Ann".
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String data = s.toString();

                // Names may not contain digits
                data = data.replaceAll("[0-9]", "");

                // setText fires afterTextChanged again, but that second pass finds no digits and
                // the lengths match, so it stops there. The cursor is then moved to the end of the
                // shortened text.
                if (data.length() != s.length()) {
                    nameField.setText(data);
                    nameField.setSelection(data.length());
                }
            }
        });
        mobileField = (EditText) rootView.findViewById(R.id.mobile);
        emailField = (EditText) rootView.findViewById(R.id.email);
        addressField = (EditText) rootView.findViewById(R.id.address);

        ((TextView) rootView.findViewById(R.id.btn_send)).setOnClickListener(this);
        TextView emailView=(TextView) rootView.findViewById(R.id.email_ralrono);
        emailView.setOnClickListener(this);
        // The email intent reads the same setting, so the address shown and the address used stay
        // the same.
        emailView.setText(AppSettings.getContactEmail(appConfig));
        TextView phoneView=(TextView) rootView.findViewById(R.id.call);
        phoneView.setOnClickListener(this);
        phoneView.setText(AppSettings.getContactPhone(appConfig));

        prefillFields();

        // Sets the header from the "HeaderTitle" argument; only QuickView and HomeActivity hosts
        // are updated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String headerTitle = bundle.getString("HeaderTitle");
            if (getActivity() instanceof QuickView)
                ((QuickView) getActivity()).setHeaderTitle(headerTitle, false);
            else if (getActivity() instanceof HomeActivity)
                ((HomeActivity) getActivity()).updateHeader(false, headerTitle);
        }

        return rootView;
    }

    /**
     * Resets the form from saved preferences and always clears the description; it also runs after
     * a successful send.
     */
    private void prefillFields() {
        nameField.setText(AppPreferences.getInstance(getActivity()).getString("UserName"));
        emailField.setText(AppPreferences.getInstance(getActivity()).getString("email"));
        mobileField.setText(AppPreferences.getInstance(getActivity()).getString("mobile_number"));
        addressField.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_ralrono:
                // A send intent of type message/rfc822 addressed to the configured contact email,
                // opened through a chooser.
                Intent intentEmail = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{AppSettings.getContactEmail(appConfig)});
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, "subject");
                intentEmail.putExtra(Intent.EXTRA_TEXT, "message");
                intentEmail.setType("message/rfc822");
                try {
                    startActivity(Intent.createChooser(intentEmail, "Choose an Email client :"));

                } catch (android.content.ActivityNotFoundException ex) {
                    // Shown when no activity can handle the intent, instead of letting the
                    // exception end the app.
                    AppUtils2.showToast("There is no email client installed.", getActivity());
                }
                break;
            case R.id.call:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + AppSettings.getContactPhone(appConfig)));
                try {
                    startActivity(callIntent);

                } catch (android.content.ActivityNotFoundException ex) {
                    AppUtils2.showToast("There is no calling client installed.", getActivity());
                }
                break;
            case R.id.btn_send:
                // validateInput has already shown a message for the first failing field, so
                // nothing else happens when it returns false.
                if (validateInput()) {
                    if (progressDialog == null) {
                        progressDialog = AppUtils2.createProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();

                    // Starts from the shared request JSON, then adds the four form fields. If
                    // adding them throws, the error is logged and an empty object is sent in place
                    // of the body.
                    JSONObject requestJSON1 = AppUtils2.buildRequestJson(getActivity(), null, "notifications/subscribe.json");
                    try {
                        // The description typed in the address field is sent as "comment".
                        requestJSON1.put("comment", addressField.getText().toString());
                        requestJSON1.put("name", nameField.getText().toString());
                        requestJSON1.put("email", emailField.getText().toString());
                        requestJSON1.put("contact_no", mobileField.getText().toString());
                    } catch (JSONException e) {
                        Logger.error(logTag, String.valueOf(e.getMessage()), e);
                        requestJSON1 = new JSONObject();
                    }

                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A response can arrive after the fragment is detached; returning here
                            // keeps getActivity from being used while it may be null.
                            if (!isAdded()) {
                                return;
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            // Compares the status case-insensitively with "Success". On success
                            // the form is reset and a fixed message is shown; on failure the
                            // server's "message" text is shown.
                            if (response.optString("status").equalsIgnoreCase("Success")) {
                                prefillFields();
                                AppUtils2.showMessage("Success! Your feedback has been submitted", getActivity(), false);
                            } else {
                                AppUtils2.showMessage(response.optString("message"), getActivity(), false);
                            }

                        }
                    };

                    // Only dismisses the dialog; no error message is shown to the user.
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) {
                                return;
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    };
                    // Passing this as the tag is what lets cancelRequests in onDestroyView find
                    // the request.
                    apiRequester.sendRequest(Request.Method.POST, com.ralrono.utils.ApiKeys.baseUrl() + "api/feedbacks.json", null, requestJSON1, listener, errorListener, this);
                }
                break;
            case R.id.main_content:
                // Tapping the layout background hides the keyboard.
                AppUtils2.hideKeyboard(getActivity(), nameField);
                break;
        }
    }

    /**
     * Checks fields in order: name, mobile, mobile length, email, email format, then description.
     * It shows the message for the first failure and returns false, and returns true only when
     * every check passes.
     */
    private boolean validateInput() {
        if (AppUtils2.valueOrDefault(nameField.getText().toString(), "").equals("")) {
            AppUtils2.showMessage(getString(R.string.MSG_ENTER_NAME), getActivity(), false);
        } else if (AppUtils2.valueOrDefault(mobileField.getText().toString(), "").equals("")) {
            AppUtils2.showMessage(getString(R.string.MSG_ENTER_MOBILE), getActivity(), false);
        } else if (mobileField.getText().toString().length() != 10) {
            AppUtils2.showMessage(getString(R.string.MSG_VALID_MOBILE), getActivity(), false);
        } else if (AppUtils2.valueOrDefault(emailField.getText().toString(), "").equals("")) {
            AppUtils2.showMessage(getString(R.string.MSG_ENTER_EMAIL), getActivity(), false);
        } else if (!AppUtils2.isValidEmail(emailField.getText().toString())) {
            AppUtils2.showMessage(getString(R.string.MSG_VALID_EMAIL), getActivity(), false);
        } else if (AppUtils2.valueOrDefault(addressField.getText().toString(), "").equals("")) {
            AppUtils2.showMessage("Please enter Description", getActivity(), false);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the dialog from staying on screen while the fragment is stopped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending requests tagged with this fragment once its views are gone.
        apiRequester.cancelRequests(this);
    }
}
