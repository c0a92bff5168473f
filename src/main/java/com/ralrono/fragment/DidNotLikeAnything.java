/*
 * Lets the user request a dish by sending a dish name, pincode and email as a wishlist entry.
 * bindViews fills in the stored pincode and email, then gives each field its own
 * ValidationWatcher, which checks the field as the user types and shows or hides a close icon.
 * Tapping submit runs validateForm. Only if every check passes does submitWishlist POST a JSON
 * body through the injected ApiClient, using this fragment as the request tag. A "Success" status
 * closes the host activity with RESULT_OK and the raw response in the "data" extra; any other
 * status shows the server message in an alert.
 */
package com.ralrono.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.common.BaseFragment;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.ralrono.widget.ClearTextTouchListener;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class DidNotLikeAnything extends BaseFragment implements View.OnClickListener {

    private final String logTag = getClass().getName();
    EditText dishNameField, pincodeField, emailField;
    TextView submitButton;
    private TextInputLayout emailLayout, pincodeLayout, dishNameLayout;

    @Inject
    ApiClient apiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills apiManager here, before the view exists, so it is set by the time
        // submitWishlist or onDestroyView uses it.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_did_not_like_anything, container, false);
        bindViews(rootView);
        // Only a QuickView host gets its header title changed; any other host keeps its current
        // title.
        if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).setHeaderTitle("MY WISH", false);
        }
        return rootView;
    }

    public void bindViews(View view) {
        // The root layout uses this fragment as its click listener, so a tap on the background
        // reaches onClick and hides the keyboard.
        view.findViewById(R.id.ralative_layout).setOnClickListener(this);
        dishNameLayout = (TextInputLayout) view.findViewById(R.id.didNotLikeDishNameLayout);
        pincodeLayout = (TextInputLayout) view.findViewById(R.id.didNotLikePincodeLayout);
        emailLayout = (TextInputLayout) view.findViewById(R.id.didNotLikepEmailTextLayout);

        emailField = (EditText) view.findViewById(R.id.didNotLikeEmail);
        dishNameField = (EditText) view.findViewById(R.id.didNotLikeDishName);
        pincodeField = (EditText) view.findViewById(R.id.didNotLikePincode);
        submitButton = (TextView) view.findViewById(R.id.didNotSubmitBtn);

        submitButton.setOnClickListener(this);

        // Saved values go in before the watchers are attached below, so filling them in does not
        // run afterTextChanged or show errors.
        pincodeField.setText(AppPreferences.getInstance(getActivity()).getString("pin_code"));
        emailField.setText(AppPreferences.getInstance(getActivity()).getString("email"));


        dishNameField.addTextChangedListener(new ValidationWatcher(dishNameField));
        pincodeField.addTextChangedListener(new ValidationWatcher(pincodeField));
        emailField.addTextChangedListener(new ValidationWatcher(emailField));
        // One listener instance is shared by all three fields.
        ClearTextTouchListener clearTextTouchListener = new ClearTextTouchListener();
        pincodeField.setOnTouchListener(clearTextTouchListener);
        dishNameField.setOnTouchListener(clearTextTouchListener);
        emailField.setOnTouchListener(clearTextTouchListener);
    }

    private void submitWishlist() {
        // With no network connection the method returns without showing a message or sending a
        // request.
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            JSONObject body = new JSONObject();
            try {
                body.put("email", emailField.getText().toString());
                body.put("pin_code", pincodeField.getText().toString());
                body.put("dish_name", dishNameField.getText().toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            showLoading();
            // The wishlist fields are nested under "user_wishlist" inside the common envelope
            // built for this path.
            JSONObject jsonObject = AppUtils2.addCommonJsonParams(getActivity(), null, "notifications/subscribe.json");
            try {
                jsonObject.put("user_wishlist", body);
            } catch (JSONException e) {
                Logger.logException(logTag, String.valueOf(e.getMessage()), e);
                // If nesting the body fails, an empty JSON object is sent in place of the
                // envelope.
                jsonObject = new JSONObject();
            }
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideLoading();
                    // A missing status gives "" from optString, so it takes the error branch,
                    // which shows the "message" value or "" if that is missing too.
                    if (response.optString("status").equalsIgnoreCase("Success")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("data", response.toString());
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();

                    } else {
                        ((QuickView) getActivity()).showAlert("Error", response.optString("message"));
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    ((QuickView) getActivity()).showAlert("Error", getString(R.string.MSG_INTENET_ERROR));
                }
            };
            // The fragment is the request tag, which lets onDestroyView cancel this request with
            // cancelRequests(this).
            apiManager.sendRequest(Request.Method.POST, com.ralrono.utils.ApiKeys.baseUrl() + "api/add_to_wishlist.json", null, jsonObject, listener, errorListener, this);
        }
    }

    private boolean validateForm() {

        AppUtils2.hideKeyboardFromFocus(getActivity());
        // The && chain stops at the first failure. With a bad email, the pincode and dish name are
        // not checked and get no error on this tap.
        return validateEmail() && validatePincode() && validateDishName();
    }

    private boolean validateDishName() {
        // The text is trimmed first, so a dish name of only spaces counts as empty.
        if (dishNameField.getText().toString().trim().isEmpty()) {
            // When the layout has exactly two children, the second one is made visible before the
            // error is set. Each check in this class does the same thing.
            if (dishNameLayout.getChildCount() == 2) {
                dishNameLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
            dishNameLayout.setError(getString(R.string.MSG_ENTER_DISH_NAME));
            return false;
        } else {
            dishNameLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateEmail() {
        // Email is checked in two steps. isValidText decides the "enter email" case, and
        // isValidEmail then decides the "valid email" case, each with its own message.
        if (!AppUtils2.isValidText(emailField.getText().toString())) {
            if (emailLayout.getChildCount() == 2) {
                emailLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
            emailLayout.setError(getString(R.string.MSG_ENTER_EMAIL));

            return false;
        } else if (!AppUtils2.isValidEmail(emailField.getText().toString())) {
            if (emailLayout.getChildCount() == 2) {
                emailLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
            emailLayout.setError(getString(R.string.MSG_VALID_EMAIL));
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePincode() {
        String pin = AppUtils2.valueOrDefault(pincodeField.getText().toString(), "");
        if (pin.equals("")) {
            if (pincodeLayout.getChildCount() == 2) {
                pincodeLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
            pincodeLayout.setError(getString(R.string.MSG_ENTER_PINCODE));

            return false;
        } else if (pincodeField.getText().length() < 6) {
            if (pincodeLayout.getChildCount() == 2) {
                pincodeLayout.getChildAt(1).setVisibility(View.VISIBLE);

            }
            pincodeLayout.setError(getString(R.string.MSG_VALID_PINCODE));
            return false;
        } else {
            pincodeLayout.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // The two clickable views are told apart by id; submit validates before sending, and the
        // background only hides the keyboard.
        switch (view.getId()) {
            case R.id.didNotSubmitBtn:
                if (validateForm()) {
                    submitWishlist();
                }
                break;
            case R.id.ralative_layout:
                AppUtils2.hideKeyboard(getActivity(), emailField);
                break;
            default:
                // Do nothing
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests sent with this fragment as the tag are cancelled together with the view.
        apiManager.cancelRequests(this);
    }

    /**
     * A separate instance is bound to each field, and afterTextChanged picks its check by that
     * field's id. Live checks are looser than the checks made on submit.
     */
    private class ValidationWatcher implements TextWatcher {

        private EditText targetView;

        private ValidationWatcher(EditText targetView) {
            this.targetView = targetView;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            switch (targetView.getId()) {
                case R.id.didNotLikeDishName:
                    // Dish names longer than 255 characters raise an alert, not a field error.
                    // Because afterTextChanged runs on every edit, the alert comes back on each
                    // change while the text stays over 255.
                    if (!AppUtils2.isValidText(dishNameField.getText().toString())) {

                        if (dishNameLayout.getChildCount() == 2) {
                            dishNameLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                        dishNameLayout.setError(getString(R.string.MSG_ENTER_DISH_NAME));
                    } else if (dishNameField.getText().toString().length() > 255) {
                        ((QuickView) getActivity()).showAlert("Error", getString(R.string.character_limit_255));
                    } else {
                        dishNameLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.didNotLikePincode:
                    // The submit check is reused here, so live and submit pincode messages always
                    // match.
                    validatePincode();
                    break;
                case R.id.didNotLikeEmail:
                    // While typing, the email is only checked for being empty; its format is
                    // checked when the user submits.
                    String email = AppUtils2.valueOrDefault(emailField.getText().toString(), "");
                    if (email.equals("")) {
                        if (emailLayout.getChildCount() == 2) {
                            emailLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                        emailLayout.setError(getString(R.string.MSG_ENTER_EMAIL));
                    } else {
                        emailLayout.setErrorEnabled(false);
                    }
                    break;
                default:
                    // Do nothing
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The close icon goes in the right compound drawable slot while the text is not empty.
            // Once the text is empty, all four slots are cleared.
            if (!TextUtils.isEmpty(s.toString())) {
                targetView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_gray, 0);
            } else {
                targetView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        }

    }
}
