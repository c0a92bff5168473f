/*
 * Lists the coupons the user has earned. onCreateView attaches a CouponAdapter that reads the
 * shared coupons array, then starts a GET. The response replaces that array, notifies the adapter,
 * and shows or hides the empty message. One progress dialog is created lazily, shown during the
 * request, and dismissed on response, on error, or in onStop. Each row shows the creation day, the
 * code (a long press copies it), the discount, the owner and the expiry.
 */
package com.ralrono.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends Fragment {

    private final String logTag = getClass().getName();
    @Inject
    ApiClient apiManager;
    /**
     * The array starts empty, so getCount returns 0 until the first response arrives.
     */
    private JSONArray coupons = new JSONArray();
    CouponAdapter adapter;
    private Dialog progressDialog = null;
    private TextView emptyMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list_view_layout, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list);
        emptyMessageView = (TextView) view.findViewById(R.id.tv_msg);
        // The empty text is set now, but its visibility is only changed once a response comes
        // back.
        emptyMessageView.setText("Psst! You don't have any coupons to redeem. ");
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);
        loadCoupons();
        Bundle extras = getArguments();
        if (extras != null) {
            String headerTitle = extras.getString("HeaderTitle");
            if (getActivity() instanceof QuickView) {
                ((QuickView) getActivity()).setHeaderTitle(headerTitle, false);
            } else if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setHeaderTitle(false, headerTitle);
            }
        }
        return view;
    }


    private void loadCoupons() {
        // The dialog is built once and reused on later loads.
        if (progressDialog == null) {
            progressDialog = AppUtils2.showProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Nothing runs after the fragment is detached, because the dialog, the adapter and
                // getActivity() all depend on it.
                if (isAdded()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.optString("status").equalsIgnoreCase("Success")) {
                        JSONArray received = response.optJSONArray("coupons");
                        // A missing "coupons" key becomes an empty array, so the adapter never
                        // reads a null array.
                        coupons = received != null ? received : new JSONArray();
                        adapter.notifyDataSetChanged();
                        if (coupons.length() > 0) {
                            emptyMessageView.setVisibility(View.GONE);
                        } else {
                            emptyMessageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppUtils2.showErrorDialogWithFinish(response.optString("message"), getActivity(), false);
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
                    AppUtils2.showErrorDialogWithFinish(getString(R.string.internet_error_msg), getActivity(), false);
                }
            }
        };
        HashMap<String, String> paras = AppUtils2.addCommonParams(getActivity(), null, "coupons/earned_coupons.json");
        apiManager.sendRequest(Request.Method.GET, com.ralrono.utils.ApiKeys.baseUrl() + "api/coupons/earned_coupons.json", paras, null, listener, errorListener, this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        apiManager.cancelRequests(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment closes the dialog so it is not left showing over another screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class CouponAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CouponAdapter() {
            // The inflater is taken from the activity when the adapter is built, which happens in
            // onCreateView while the fragment is attached.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return coupons.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the entry at this position is not a JSON object.
            JSONObject item = null;
            try {
                item = coupons.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View currView, ViewGroup parent) {

            // A row is inflated only when no recycled view is passed in.
            if (currView == null)
                currView = inflater.inflate(R.layout.row_offer, null);

            try {
                final JSONObject item = coupons.getJSONObject(position);
                // JSONObject does not override equals, so this compares references. A recycled row
                // is rebound unless it already holds this exact object, and after a reload every
                // row is rebound.
                if (currView.getTag() == null || !currView.getTag().equals(item)) {
                    currView.setTag(item);

                    TextView dateView = (TextView) currView.findViewById(R.id.name);
                    final TextView discountView = (TextView) currView.findViewById(R.id.discount);
                    final TextView codeView = (TextView) currView.findViewById(R.id.code);
                    final TextView owner = (TextView) currView.findViewById(R.id.owner);
                    TextView expires = (TextView) currView.findViewById(R.id.expires);
                    // Only the leading yyyy-MM-dd part of "created_at" is read, and the day is
                    // then shown as weekday, day and month name. A parse failure lands in the
                    // catch below.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(item.getString("created_at"));
                    dateView.setText(new SimpleDateFormat("E, dd MMM").format(date));
                    codeView.setText(item.getString("code"));
                    codeView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ClipboardManager clipboard = (ClipboardManager)
                                    getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied Text", codeView.getText());
                            clipboard.setPrimaryClip(clip);
                            AppUtils2.showToast("Coupon code copied", getActivity());
                            // Returning false means the long click is not consumed.
                            return false;
                        }
                    });

                    // For example, "Percentage" with discount "10" shows "10 %" and removes the
                    // view's drawables. Any other type shows the rs string followed by the amount.
                    if (item.getString("discount_type").
                            equalsIgnoreCase("Percentage")) {
                        discountView.setText(item.getString("discount") + " %");
                        discountView.setCompoundDrawables(null, null, null, null);
                    } else {
                        discountView.setText(getResources().getString(R.string.rs) + item.getString("discount"));
                    }
                    owner.setText(item.getString("owner_name"));
                    // The expiry is shown exactly as the server sent it, with no date formatting.
                    expires.setText(item.getString("expire_at"));
                }
            } catch (Exception e) {
                Logger.logMessage(logTag, String.valueOf(e.getMessage()));
            }
            return currView;

        }
    }

}
