/*
 * Shows wallet transactions from a list of JSON objects, one summary row each, and lets a row ask
 * for the invoice of its order. bindViewHolder fills the date, description and points, picks an in
 * or out icon from transaction_type, and shows the invoice button only for rows with an order id
 * whose status is dispatched or delivered. Taps on that button go to this adapter's onClick, which
 * uses the button's text colour as state: the primary colour calls loadInvoice through the
 * injected ApiClient, and any other colour shows an already-sent message. Every message is shown
 * by casting the activity to QuickView.
 */
package com.ralrono.adapter;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WalletAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Package-visible so WalletAdapter_MembersInjector can assign it; it is set by the inject call
     * in the constructor.
     */
    ApiClient requestManager;

    private final String tag = getClass().getSimpleName();
    /**
     * The caller's list itself, not a copy.
     */
    private final ArrayList<JSONObject> orders;
    private final FragmentActivity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter has a single row type, so every holder is a SummaryViewHolder.
        bindViewHolder((SummaryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSummaryViewHolder(parent, viewType);
    }

    public WalletAdapter(FragmentActivity activity, ArrayList<JSONObject> wallets) {
        this.activity = activity;
        this.orders = wallets;
        // Fills requestManager through the app component before loadInvoice can use it.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    public SummaryViewHolder createSummaryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_wallet_summary, parent, false);

        return new SummaryViewHolder(view);
    }

    public void bindViewHolder(SummaryViewHolder holder, int position) {
        JSONObject jsonObject = orders.get(position);
        holder.dateText.setText(jsonObject.optString("date"));
        holder.titleText.setText(jsonObject.optString("description"));
        holder.pointsText.setText(jsonObject.optString("points"));
        // "credit" in any letter case gets the incoming icon; every other value, including a
        // missing one, gets the outgoing icon.
        int draw = jsonObject.optString("transaction_type").equalsIgnoreCase("credit") ? R.drawable.ic_bp_in :
                R.drawable.ic_bp_out;
        AppUtils2.setRightDrawable(activity, holder.pointsText, draw, 100);
        String orderId = jsonObject.optString("order_id");
        String order_status = jsonObject.optString("order_status");

        // The button appears only when AppUtils2.isValidText accepts both the order id and the
        // status, and the status is Dispatched or Delivered in any letter case.
        if (AppUtils2.isValidText(orderId)
                && AppUtils2.isValidText(order_status)
                && (order_status.equalsIgnoreCase("Dispatched") || order_status.equalsIgnoreCase("Delivered"))) {

            holder.invoiceButton.setVisibility(View.VISIBLE);
            // Each bind resets the primary colour, which onClick reads as "invoice not yet
            // requested".
            holder.invoiceButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else
            holder.invoiceButton.setVisibility(View.GONE);

        // The via line is shown only when AppUtils2.isValidText accepts its value.
        if (AppUtils2.isValidText(jsonObject.optString("via"))) {
            holder.viaText.setText(jsonObject.optString("via"));
            holder.viaText.setVisibility(View.VISIBLE);
        } else
            holder.viaText.setVisibility(View.GONE);

        // The listener and tag are set even when the button is hidden; the tag holds the order id
        // string, which optString gives as empty when the key is missing.
        holder.invoiceButton.setOnClickListener(this);
        holder.invoiceButton.setTag(orderId);
    }

    @Override
    public int getItemCount() {
        return this.orders != null ? this.orders.size() : 0;
    }

    /**
     * Holds the date, description, points, via and invoice button views of one wallet row.
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder {

        private final TextView dateText;
        private final TextView titleText;
        private final TextView pointsText;
        private final TextView invoiceButton;
        private final TextView viaText;

        public SummaryViewHolder(View view) {
            super(view);
            this.dateText = (TextView) view.findViewById(R.id.tv_date);
            this.pointsText = (TextView) view.findViewById(R.id.tv_point);
            this.titleText = (TextView) view.findViewById(R.id.tv_title);
            this.viaText = (TextView) view.findViewById(R.id.tv_via);
            this.invoiceButton = (TextView) view.findViewById(R.id.tv_invice);
        }
    }

    @Override
    public void onClick(final View view) {
        // This listener is attached only to invoice buttons, so the view is always a TextView.
        TextView textView = (TextView) view;
        // The primary colour marks an invoice that has not been requested yet
        if (textView.getCurrentTextColor() == ContextCompat.getColor(activity, R.color.colorPrimary)) {
            // A colour other than primary means an invoice request for this row has already
            // succeeded.
            loadInvoice(textView);
        } else {
            ((QuickView) activity).showMessage("Error", activity.getString(R.string.msg_invoice_sent));
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel, then sends a GET request for the invoice of
     * the order id held in the button's tag. A "Success" response changes the button colour so
     * that later taps show the sent message and do not send again.
     */
    private void loadInvoice(final TextView view) {
        final Dialog dialog = AppUtils2.showProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();

        Listener<JSONObject> listener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject json) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Any colour other than primary works as the "sent" state; this one is
                // tab_unselect_text_color.
                if (json.optString("status").equalsIgnoreCase("Success"))
                    view.setTextColor(ContextCompat.getColor(activity, R.color.tab_unselect_text_color));
                ((QuickView) activity).showMessage(json.optString("status"), json.optString("message"));
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed on error and the colour stays primary, so the user can tap
                // again.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                ((QuickView) activity).showMessage("Error", activity.getString(R.string.MSG_INTENET_ERROR));
            }
        };

        // params starts as null and is replaced by the map that addCommonParams returns, using the
        // unfilled path template.
        HashMap<String, String> params = null;
        String urlSuffix = "users/{user_id}/wallets/get_invoice.json".replace("{user_id}", AppPreferences.get(activity)
                .getString("UserId"));
        params = AppUtils2.addCommonParams(activity, params, "users/{user_id}/wallets/get_invoice.json");
        // The order id from the tag goes in as the order_id query parameter.
        params.put("order_id", String.valueOf(view.getTag()));
        String urlPrefix = com.ralrono.utils.ApiKeys.baseUrl() + "api/";
        urlPrefix = urlPrefix + urlSuffix;

        // The request is sent as a GET with a null body, tagged with this adapter's simple class
        // name.
        requestManager.request(Method.GET, urlPrefix, params, null, listener, errorListener, tag);
    }
}
