/*
 * Shows the signed-in user's name, email and mobile number from stored preferences, and lets the
 * user edit the name and email and send them to the server. The view starts read-only. The edit
 * control turns on edit mode, cancel reloads the stored values and leaves edit mode, and update
 * validates the fields and sends a PUT request. On a success status, the update path writes the
 * returned values back to preferences and redisplays them. The progress dialog is dismissed in
 * onStop, and requests tagged with this fragment are cancelled when its view is destroyed.
 */
package com.ralrono.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import org.json.JSONObject;

import javax.inject.Inject;

public class AccountGeneralInfo extends Fragment implements
        View.OnClickListener {
    /**
     * Class name, used as the tag for error logging.
     */
    private final String logTag = getClass().getName();
    /**
     * Filled by the app component injection in onCreate and null before that; update clicks depend
     * on it.
     */
    @Inject
    ApiClient requester;
    private EditText email, name;
    private TextView mobile;
    private TextView editInfo, updateInfo, cancelInfo;
    /**
     * Created on the first update and set back to null whenever hideProgress dismisses it, so a
     * later update builds a fresh dialog.
     */
    private Dialog progressDialog = null;
    /**
     * Host activity saved in onAttach; it is cast to Activity for dialogs, toasts and keyboard
     * hiding, and checked for QuickView or HomeActivity hosts.
     */
    private Context activity;

    public AccountGeneralInfo() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields; this must run before onClick can use requester.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_general_info,
                container, false);
        name = (EditText) rootView.findViewById(R.id.general_name);
        email = (EditText) rootView.findViewById(R.id.general_email);
        mobile = (TextView) rootView.findViewById(R.id.general_mobile_no);
        // Initial values come only from stored preferences, not from the network.
        loadUserInfo();
        LinearLayout allView = (LinearLayout) rootView.findViewById(R.id.main_content);
        // Tapping the background container hides the soft keyboard (see onClick).
        allView.setOnClickListener(this);
        editInfo = (TextView) rootView.findViewById(R.id.edit);
        updateInfo = (TextView) rootView.findViewById(R.id.update);
        cancelInfo = (TextView) rootView.findViewById(R.id.cancel);
        editInfo.setOnClickListener(AccountGeneralInfo.this);
        updateInfo.setOnClickListener(this);
        cancelInfo.setOnClickListener(this);
        // Starts read-only: fields disabled and only the edit control visible.
        setEditMode(false);
        // set the header
        Bundle extra = getArguments();
        // The header title comes from the "HeaderTitle" argument; the two host types take setTitle
        // arguments in different orders, and other hosts get no title.
        if (extra != null) {
            String title = extra.getString("HeaderTitle");
            if (activity instanceof QuickView)
                ((QuickView) activity).setTitle(title, false);
            else if (activity instanceof HomeActivity)
                ((HomeActivity) activity).setTitle(false, title);
        }
        return rootView;

    }

    /**
     * Used at startup, to discard unsaved edits on cancel, and to redisplay server-confirmed
     * values after a successful update.
     */
    private void loadUserInfo() {
        name.setText(AppPreferences.getPrefs(activity).getValue("UserName"));
        email.setText(AppPreferences.getPrefs(activity).getValue("email"));
        mobile.setText(AppPreferences.getPrefs(activity).getValue("mobile_number"));
    }

    /**
     * true enables the name and email fields and shows cancel and update in place of edit; false
     * does the reverse. The mobile number is a TextView and stays read-only in both modes.
     */
    private void setEditMode(boolean b) {

        email.setEnabled(b);
        name.setEnabled(b);

        if (b) {
            cancelInfo.setVisibility(View.VISIBLE);
            updateInfo.setVisibility(View.VISIBLE);
            editInfo.setVisibility(View.GONE);
        } else {
            cancelInfo.setVisibility(View.GONE);
            updateInfo.setVisibility(View.GONE);
            editInfo.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_content:
                AppUtils2.hideKeyboard((Activity) activity, email);
                break;
            case R.id.cancel:
                // Reloading before leaving edit mode throws away whatever the user typed.
                loadUserInfo();
                setEditMode(false);
                break;

            case R.id.edit:
                setEditMode(true);
                break;
            case R.id.update:
                // Nothing is sent when validation fails, because validateInput has already shown
                // the error dialog.
                if (validateInput()) {
                    JSONObject userParam = new JSONObject();
                    JSONObject requestBody;
                    try {
                        requestBody = new JSONObject();
                        requestBody.put("name", name.getText()
                                .toString());
                        requestBody.put("email", email.getText()
                                .toString());
                        // Body shape is {"user": {"name": ..., "email": ...}}; if a put throws,
                        // the error is only logged and the request still goes out with whatever
                        // was built.
                        userParam.put("user", requestBody);
                    } catch (Exception err) {
                        Logger.error(logTag, String.valueOf(err.getMessage()), err);
                    }
                    // Reuses a dialog still held from an earlier update; hideProgress nulls the
                    // field after dismissing it.
                    if (progressDialog == null) {
                        progressDialog = AppUtils2.showProgressDialog((Activity) activity);
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();
                    Response.Listener<JSONObject> okListener =
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    handleResponse(response);
                                }

                                public void handleResponse(JSONObject json) {
                                    // Responses arriving after the fragment is detached are
                                    // ignored, since preferences and views need the activity.
                                    if (isAdded()) {
                                        hideProgress();
                                        // Only a "status" equal to Success, in any case, updates
                                        // anything; otherwise the server's "message" is shown in
                                        // an error dialog.
                                        if (json.optString("status")
                                                .equalsIgnoreCase("Success")) {// edit
                                            // The mobile number is also refreshed from the
                                            // response, even though it cannot be edited here.
                                            AppPreferences.getPrefs(activity).setValue(
                                                    "email",
                                                    json.optString("email"));
                                            AppPreferences.getPrefs(activity).setValue(
                                                    "UserName",
                                                    json.optString("name"));
                                            AppPreferences.getPrefs(activity)
                                                    .setValue(
                                                            "mobile_number",
                                                            json.optString("mobile_number"));
                                            // Preferences are written first so that loadUserInfo
                                            // shows the values the server returned.
                                            setEditMode(false);
                                            loadUserInfo();
                                            AppUtils2.showToast("Success! Your information has been edited.",
                                                    (Activity) activity);
                                            // Lets a HomeActivity host refresh its own views after
                                            // the change.
                                            if (activity instanceof HomeActivity) {
                                                ((HomeActivity) activity).refresh();
                                            }
                                        } else {
                                            AppUtils2.showErrorDialogWithFinish(
                                                    json.optString("message"),
                                                    activity, false);
                                        }
                                    }
                                }
                            };
                    Response.ErrorListener errorListener =
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError err) {
                                    // On a network error only the dialog is hidden; the fields
                                    // stay in edit mode with the typed values.
                                    if (isAdded()) {
                                        hideProgress();
                                    }
                                }
                            };
                    JSONObject extraParams = AppUtils2.addCommonJsonParams(activity,
                            userParam, "users/{user_id}.json");
                    String path = "users/{user_id}.json";
                    // The stored UserId is put into the template, e.g. UserId 42 gives baseUrl +
                    // "api/users/42.json".
                    String URL = com.ralrono.utils.ApiKeys.baseUrl() + "api/" + path.replace("{user_id}", AppPreferences.getPrefs(activity).getValue("UserId"));
                    // The fragment itself is the request tag, matching cancelRequests(this) in
                    // onDestroyView.
                    requester.request(
                            Request.Method.PUT,
                            URL, null,
                            extraParams, okListener, errorListener, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels this fragment's pending requests so their callbacks do not touch a destroyed
        // view.
        requester.cancelRequests(this);
    }

    /**
     * The null check covers calls before any dialog exists; the field is cleared only when a
     * showing dialog was dismissed.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Checks the name, then the email's presence, then the email's format, and shows one error
     * dialog for the first failure. It returns true only when all three pass; for example, an
     * empty name shows MSG_ENTER_NAME and the email is not checked.
     */
    private boolean validateInput() {
        boolean valid = false;
        String value = AppUtils2.valueOrDefault(name.getText().toString(),
                "");
        // Compared with the empty string without trimming, so a name of only spaces passes this
        // check.
        if (value.equals("")) {
            AppUtils2.showErrorDialogWithFinish(
                    getString(R.string.MSG_ENTER_NAME), activity, false);
        } else {
            value = AppUtils2.valueOrDefault(email.getText().toString(),
                    "");
            if (value.equals("")) {
                AppUtils2.showErrorDialogWithFinish(
                        getString(R.string.MSG_ENTER_EMAIL), activity, false);
            } else if (!AppUtils2.isValidEmail(email.getText().toString())) {
                AppUtils2.showErrorDialogWithFinish(
                        getString(R.string.MSG_VALID_EMAIL), activity, false);
            } else {
                valid = true;
            }
        }
        return valid;
    }
}
