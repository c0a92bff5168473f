/*
 * Shows an order history list in which each JsonPair item's position field picks the row kind: 0
 * is the order header, 1 is a dish row, 2 is the order footer and 3 is a progress row.
 * getItemViewType returns that field, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder fills the row from jpair.first (the order JSON) or jpair.second (the dish
 * JSON). Dish rows of dispatched or delivered orders open QuickView to write or edit a review.
 * Footer invoice buttons send their clicks to this adapter's onClick, which asks the server for
 * the invoice through the injected ApiClient. setItems swaps the list and redraws every row.
 */
package com.ralrono.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.bean.JsonPair;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Package-visible so OrderAdapter_MembersInjector can assign it; it is set by the inject call
     * in the constructor, and loadInvoice needs it.
     */
    ApiClient requestManager;

    private final String tag = getClass().getName();
    private final FragmentActivity activity;
    private final LayoutInflater inflater;
    private ArrayList<JsonPair> items;

    public OrderAdapter(final FragmentActivity activity, ArrayList<JsonPair> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        // Runs the app component's inject on this adapter, which fills requestManager before any
        // invoice tap can reach loadInvoice.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        final View view;
        // 0: order header, 1: dish row, 2: order footer, 3: progress row
        switch (viewType) {
            case 0:
                view = this.inflater.inflate(R.layout.row_order_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case 1:
                view = this.inflater.inflate(R.layout.row_order_dish, parent, false);
                holder = new DishViewHolder(view);
                break;
            case 2:
                view = this.inflater.inflate(R.layout.row_order_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
            case 3:
                view = this.inflater.inflate(R.layout.view_progressbar, parent, false);
                holder = new ProgressViewHolder(view);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
        // The item's position field is its row kind, not its index in the list.
        final JsonPair jpair = this.items.get(position);
        String order_status;
        // Switches on the same value that getItemViewType returned for this position, so each cast
        // below matches the holder that onCreateViewHolder built.
        switch (jpair.position) {
            case 0:
                final HeaderViewHolder orderHolder = (HeaderViewHolder) genericHolder;
                orderHolder.orderNoText.setText(String.format(activity.getString(R.string.order_no), jpair.first.optString("id")));
                String strDate = jpair.first.optString("delivery_date");
                Calendar cal = Calendar.getInstance();
                try {
                    // Reads delivery_date as fixed character slices: the year from 0–3, the month
                    // from 5–6 and the day from 8–9. If the string is too short or a slice is not
                    // a number, the exception comes before cal.set, so cal keeps the current time
                    // and the header shows today's month and day.
                    int day = Integer.parseInt(strDate.substring(8, 10));
                    int month = Integer.parseInt(strDate.substring(5, 7));
                    int year = Integer.parseInt(strDate.substring(0, 4));
                    // Calendar months start at zero, so a parsed month of 1 becomes 0, which is
                    // JANUARY.
                    month = month - 1;
                    cal.set(year, month, day);
                } catch (Exception e) {
                    Logger.logError(tag, String.valueOf(e.getMessage()));
                }
                Date date = cal.getTime();
                CharSequence m = DateFormat.format("MMM", date);
                CharSequence d = DateFormat.format("dd", date);
                // Joins a three-letter month name and a two-digit day with one space.
                String dateText = m + " " + d;
                orderHolder.orderDateText.setText(dateText);
                break;
            case 1:
                final DishViewHolder dishHolder = (DishViewHolder) genericHolder;
                // Keeps the dish JSON on the holder so the click listener reads the dish currently
                // bound to this row when it is tapped.
                dishHolder.data = jpair.second;
                dishHolder.dishNameText.setText(String.format(activity.getString(R.string.dishinOrderPrevious), jpair.second.optString("quantity"), jpair.second.optString("name")));
                dishHolder.chefNameText.setText(jpair.second.optString("chef_name"));
                // The status comes from the order object (first), while the name, chef and rating
                // come from the dish object (second).
                order_status = jpair.first.optString("order_status");
                if (order_status.equalsIgnoreCase("Dispatched") || order_status.equalsIgnoreCase("Delivered")) {
                    dishHolder.reviewButton.setVisibility(View.VISIBLE);
                    // An empty user_rating is given "0" as the fallback, so a dish with no rating
                    // parses to 0.0.
                    String avgRating = AppUtils2.valueOrDefault(jpair.second.optString("user_rating"), "0");
                    float rating = Float.parseFloat(avgRating);
                    // Either a stored review flag or a positive rating counts as an existing
                    // review and shows the edit label.
                    if (jpair.second.optBoolean("has_reviews") || rating > 0)
                        dishHolder.reviewButton.setText(activity.getString(R.string.edit_review));
                    else
                        dishHolder.reviewButton.setText(activity.getString(R.string.rate_review));

                    // The holder is stored as the layout's tag so the shared listener can get back
                    // to the bound dish from the clicked view.
                    dishHolder.mainLayout.setTag(dishHolder);

                    dishHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, QuickView.class);
                            intent.putExtra("data", (((DishViewHolder) view.getTag()).data.toString()));
                            // 15 opens an existing review, 14 a new one
                            try {
                                // Unlike the bind path, getString and getBoolean throw when a key
                                // is missing, and the catch below then opens a new review (14).
                                JSONObject object = ((DishViewHolder) view.getTag()).data;
                                String avgRating = AppUtils2.valueOrDefault(object.getString("user_rating"), "0");
                                float rating = Float.parseFloat(avgRating);
                                if (rating > 0 || object.getBoolean("has_reviews"))
                                    intent.putExtra("QuickView", 15);
                                else
                                    intent.putExtra("QuickView", 14);
                            } catch (Exception e) {
                                intent.putExtra("QuickView", 14);
                            }

                            activity.startActivity(intent);
                        }
                    });
                } else {
                    // For any other status the review button is hidden, and no click listener is
                    // set here.
                    dishHolder.reviewButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                final FooterViewHolder footerViewHolder = (FooterViewHolder) genericHolder;
                footerViewHolder.amountText.setText(String.format(activity.getString(R.string.rs_text), jpair.first.optString("total_amount")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API
                    // 24 (N); older devices use the one-argument form.
                    footerViewHolder.paymentTypeText.setText(Html.fromHtml(jpair.first.optString("payment_mode"), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    footerViewHolder.paymentTypeText.setText(Html.fromHtml(jpair.first.optString("payment_mode")));
                }

                // The adapter itself handles the click; onClick picks the invoice action by the
                // view's id.
                footerViewHolder.invoiceButton.setOnClickListener(this);
                // The order id on the tag becomes the order_id request parameter and fills the
                // already-sent message.
                footerViewHolder.invoiceButton.setTag(jpair.first.optString("id"));
                // Each bind sets the primary colour, which onClick reads as "invoice not yet
                // requested".
                footerViewHolder.invoiceButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                break;
            case 3:
                final ProgressViewHolder progressHolder = (ProgressViewHolder) genericHolder;
                progressHolder.progressLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type must be 0–3, because onCreateViewHolder builds holders only for those
        // values.
        return items.get(position).position;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return this.items != null ? items.size() : 0;
    }

    /**
     * Holds the order number and delivery date views of a header row.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView orderNoText;
        private final TextView orderDateText;

        HeaderViewHolder(View view) {
            super(view);
            this.orderNoText = (TextView) view.findViewById(R.id.tvOrderNo);
            this.orderDateText = (TextView) view.findViewById(R.id.tvOrderDate);
        }
    }

    /**
     * Holds the views of one dish row together with the dish JSON that the review click reads.
     */
    private class DishViewHolder extends RecyclerView.ViewHolder {

        private final TextView dishNameText;
        private final TextView chefNameText;
        private final TextView reviewButton;
        private final RelativeLayout mainLayout;
        /**
         * Set on each bind and read by the mainLayout click listener through the view's tag.
         */
        private JSONObject data;

        DishViewHolder(View view) {
            super(view);
            this.dishNameText = (TextView) view.findViewById(R.id.tvDishName);
            this.chefNameText = (TextView) view.findViewById(R.id.tvChefName);
            this.reviewButton = (TextView) view.findViewById(R.id.btnReview);
            this.mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        }
    }

    /**
     * Holds the amount, payment mode and invoice button views of a footer row.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private final TextView amountText;
        private final TextView paymentTypeText;
        private final TextView invoiceButton;

        FooterViewHolder(View view) {
            super(view);
            this.amountText = (TextView) view.findViewById(R.id.tvOrderAmount);
            this.paymentTypeText = (TextView) view.findViewById(R.id.tvOrderPaymentType);
            this.invoiceButton = (TextView) view.findViewById(R.id.tvGetInvoice);
        }
    }

    /**
     * Holds the layout that onBindViewHolder makes visible for a loading row.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout progressLayout;

        ProgressViewHolder(View view) {
            super(view);
            this.progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        }
    }

    @Override
    public void onClick(final View view) {
        // Only the invoice button is handled; clicks from other ids fall through and do nothing.
        switch (view.getId()) {

            case R.id.tvGetInvoice:
                TextView textView = (TextView) view;
                // The primary colour marks an invoice that has not been requested yet
                if (textView.getCurrentTextColor() == ContextCompat.getColor(activity, R.color.colorPrimary)) {
                    loadInvoice(textView);
                } else {
                    // A colour other than primary means a request for this order has already
                    // succeeded, so the sent message is shown with the order id. It appears only
                    // when the host is a HomeActivity or a QuickView.
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).showMessage("Error", String.format(activity.getString(R.string.msg_invoice_sent), view.getTag()));
                    } else if (activity instanceof QuickView) {
                        ((QuickView) activity).showMessage("Error", String.format(activity.getString(R.string.msg_invoice_sent), view.getTag()));
                    }
                }
                break;
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel, then sends a GET request for the invoice of
     * the order id held in the view's tag. A "Success" response greys the button so that later
     * taps show the sent message and do not send again.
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
                // The status is compared ignoring case, and the server's status and message are
                // shown whatever the outcome.
                if (json.optString("status").equalsIgnoreCase("Success"))
                    view.setTextColor(ContextCompat.getColor(activity, R.color.new_edittext_text_color));

                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).showMessage(json.optString("status"), json.optString("message"));
                } else if (activity instanceof QuickView) {
                    ((QuickView) activity).showMessage(json.optString("status"), json.optString("message"));
                }
            }
        };

        // On a network or server error the dialog is closed and a generic connection error is
        // shown; the button colour stays unchanged, so the user can tap again.
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).showMessage("Error", activity.getString(R.string.MSG_INTENET_ERROR));
                } else if (activity instanceof QuickView) {
                    ((QuickView) activity).showMessage("Error", activity.getString(R.string.MSG_INTENET_ERROR));
                }
            }
        };
        // params starts as null and is replaced by the map that addCommonParams returns; order_id
        // is then added to that map.
        HashMap<String, String> params = null;
        // The stored user id goes into the request path, while addCommonParams receives the
        // template with the placeholder still in it.
        String urlSuffix = "users/{user_id}/wallets/get_invoice.json".replace("{user_id}", AppPreferences.get(activity).getString("UserId"));
        params = AppUtils2.addCommonParams(activity, params, "users/{user_id}/wallets/get_invoice.json");
        params.put("order_id", String.valueOf(view.getTag()));
        // The full URL is the base URL, then "api/", then the path that contains the user id.
        String urlPrefix = com.ralrono.utils.ApiKeys.baseUrl() + "api/";
        urlPrefix = urlPrefix + urlSuffix;

        // The request is tagged with this adapter's class name and sent with a null body.
        requestManager.request(Method.GET, urlPrefix, params, null, listener, errorListener, this.tag);
    }


    /**
     * Keeps the caller's list itself, not a copy, then redraws all rows.
     */
    public void setItems(ArrayList<JsonPair> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
