/*
 * Shows gift-a-meal steps fetched from the server and starts the gift flow from a button.
 * onActivityCreated sends a GET; its success listener passes the gift_meal_procedures object to
 * showProcedures, which adds an optional image header and lets addItems fill items and set the
 * adapter. Tapping the gift button counts the cart in the local database, asks before clearing a
 * non-empty cart, then opens location search. The progress dialog and pending requests are torn
 * down in onDestroyView.
 */
package com.ralrono.giftmeal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.adapter.GiftMealAdapter;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.giftmeal.model.GiftMealMessage;
import com.ralrono.giftmeal.view.GiftHeaderView;
import com.ralrono.location.view.LocationSearchActivity;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftAMealFragment extends Fragment implements View.OnClickListener {
    /**
     * Saved in onAttach and later cast to Activity for the progress dialog, so the host must be an
     * Activity.
     */
    private Context context;
    private ListView listView;

    /**
     * Nothing in this class assigns utils, preferences or dataManager;
     * GiftAMealFragment_MembersInjector writes all three, and utils and dataManager are used
     * without null checks.
     */
    protected ApiClient utils;
    protected AppPreferences preferences;
    protected RalroNoDbHelper dataManager;
    private List<GiftMealMessage> items;
    /**
     * Shared by fetchProcedures, both response listeners and onDestroyView, each of which
     * dismisses it only if it exists and is showing.
     */
    private Dialog progressDialog;

    /**
     * items is cleared and refilled by addItems.
     */
    public GiftAMealFragment() {
        items = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onActivityCreated sends the request through utils.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_a_meal, container, false);
        String HEADER_TITLE = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            HEADER_TITLE = bundle.getString("HeaderTitle");
        }
        listView = (ListView) view.findViewById(R.id.gm_body_listView);
        view.findViewById(R.id.giftNowButton).setOnClickListener(this);
        if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).setHeaderTitle(HEADER_TITLE, false);
        } else if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).updateHeader(false, HEADER_TITLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fetchProcedures();
    }

    private void fetchProcedures() {
        String url = com.ralrono.utils.ApiKeys.baseUrl() + "api/gift_meals/gift_meal_procedures.json";

        // Made non-cancelable, so it stays until a listener or onDestroyView dismisses it.
        progressDialog = AppUtils2.showProgressDialog((Activity) context);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                // A response that arrives after the fragment is detached is ignored entirely,
                // including the dismissal, which onDestroyView also performs.
                if (isAdded()) {
                    String status = response.optString("status");
                    // optString returns an empty string for a missing status, so the comparison
                    // never sees null and anything other than exactly Success goes to the error
                    // branch.
                    if (status.equals("Success")) {
                        JSONObject jsonObject = response.optJSONObject("gift_meal_procedures");
                        if (jsonObject != null) {
                            showProcedures(jsonObject);
                        }
                    } else {
                        String error = response.optString("message");
                        AppUtils2.showErrorDialog(error, context);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppUtils2.showErrorDialog(getString(R.string.common_error_msg), context);
                }
            }
        };

        String cartUrl = "gift_meals/gift_meal_procedures.json";

        // The fragment itself is passed as the last argument, the same object onDestroyView later
        // hands to cancelRequests.
        utils.sendRequest(Request.Method.GET, url, AppUtils2.addCommonParams(context, (HashMap) null, cartUrl), null, loginListener, errorListener, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giftNowButton:
                int size = CartDatabase.getTotalItemCount(dataManager);
                // A non-empty cart has to be cleared before gifting a meal
                if (size > 0) {
                    confirmCartDeletion(size);
                } else {
                    openLocationSearch();
                }
                break;
        }
    }

    private void openLocationSearch() {
        // startActivityForResult is called on the host activity, not on the fragment, so the
        // result reaches the activity's onActivityResult.
        Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
        intent.putExtra("isGiftAMeal", true);
        intent.putExtra("HeaderTitle", getString(R.string.lbl_select_location));
        // 12 is the request code of the location search
        getActivity().startActivityForResult(intent, 12);
    }

    private void addItems(JSONArray arrayItems, String headerTitle) {
        // Clearing first means a second response replaces the rows instead of appending to them.
        items.clear();
        if (AppUtils2.isValidText(headerTitle)) {
            items.add(new GiftMealMessage(headerTitle));
        }
        if (arrayItems != null) {
            int count = arrayItems.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // optJSONObject returns null for entries that are not objects, so those are
                    // skipped; a valid title plus a body of three objects yields four items.
                    JSONObject message = arrayItems.optJSONObject(i);
                    if (message != null) {
                        items.add(new GiftMealMessage(message));
                    }
                }
                // The adapter is set only when the body has entries; an empty or missing body
                // leaves the list without a new adapter even if a title was added to items.
                GiftMealAdapter adapter = new GiftMealAdapter(context, 0, items);
                listView.setAdapter(adapter);
            }
        }
    }

    private void showProcedures(JSONObject jsonObject) {
        if (jsonObject != null) {
            String title = "";
            JSONObject header = jsonObject.optJSONObject("header");
            if (header != null) {
                GiftHeaderView headerView = new GiftHeaderView(context, header.optString("header_image"));
                View headerViewLayout = headerView.getHeaderView();
                // The header is added before addItems sets the adapter, which older ListView
                // versions require.
                listView.addHeaderView(headerViewLayout);
                title = header.optString("body_title");
            }
            JSONArray body = jsonObject.optJSONArray("body");
            addItems(body, title);
        }
    }

    @SuppressWarnings("Convert2Lambda")
    private void confirmCartDeletion(final int size) {
        // Passed with the proceed and cancel labels; when invoked it empties the cart and then
        // opens location search, as an empty cart would.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CartDatabase.clearCart(dataManager);
                openLocationSearch();
            }
        };
        // A cart of exactly one item uses the singular message; any other count, such as 3, uses
        // the plural one, and size is formatted into either.
        if (size == 1) {
            AppUtils2.showConfirmDialogWithCancel(context, null, String.format(getString(R.string.gam_delete_cart_single_item_msg), size), listener, getString(R.string.button_proceed), getString(R.string.button_cancel));
        } else {
            AppUtils2.showConfirmDialogWithCancel(context, null, String.format(getString(R.string.gam_delete_cart_multiple_item_msg), size), listener, getString(R.string.button_proceed), getString(R.string.button_cancel));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the same object used when sending the request, then closes a dialog that may
        // still be showing so it does not outlive the view.
        utils.cancelRequests(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
