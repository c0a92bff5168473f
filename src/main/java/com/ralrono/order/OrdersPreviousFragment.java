/*
 * Shows the user's previous orders as a paged list and keeps each dish row's rating current when a
 * review is saved elsewhere. onCreateView builds the list, registers the review receiver and
 * requests page 1. After that, the scroll listener requests each next page once the last row is on
 * screen, adding a loading row that the response handlers remove. Each successful response
 * flattens its orders into header, dish and footer rows in the orders list that was handed to the
 * adapter, and advances page. The review receiver rewrites the matching dish row's JSON in place
 * and refreshes that one row.
 */
package com.ralrono.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.adapter.OrderAdapter;
import com.ralrono.bean.JsonPair;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.order.model.RatingType;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersPreviousFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled by the injector called in onCreate; these fields are not private so the injector in
     * the same package can assign them directly. requestManager sends the history requests and
     * session is passed to RatingType.loadAll.
     */
    ApiClient requestManager;
    protected RalroNoDbHelper session;
    private final String tag = getClass().getName();
    private RecyclerView.OnScrollListener scrollListener;
    private OrderAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Button orderNowButton;
    private TextView msgLine1;
    private TextView msgLine2;
    private RelativeLayout progressLayout;
    /**
     * Next page number sent to the server: it starts at 1 and grows by one after each response
     * that parses, including an empty one.
     */
    private int page = 1;
    /**
     * Captured in onAttach and used as the context for the layout manager, adapter, broadcast
     * registration and error dialog.
     */
    private FragmentActivity activity;
    /**
     * loading is set before a scroll-triggered fetch and cleared in the success and error
     * handlers, so scrolling starts at most one page fetch at a time. endReached stops further
     * fetches once a page comes back with no orders.
     */
    private boolean loading = false;
    private boolean endReached = false;
    /**
     * Flat row list handed to the adapter: each JsonPair holds the order in first, the dish in
     * second for dish rows, and the row type in its position field.
     */
    private ArrayList<JsonPair> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which uses requestManager to load the first page.
        RalronoApp.getInstance().getAppComponent().inject(this);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The fetch starts when the last visible row reaches the end: for 10 rows with 5
                // visible from index 5, 5 + 5 >= 10 holds. firstVisibleItem is -1 when no row is
                // laid out, and the >= 0 test skips that case.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (!loading && !endReached && (visibleItemCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0) {
                    loading = true;
                    // row type 3 is the loading row shown while the next page is fetched
                    orders.add(new JsonPair(null, null, 3));
                    adapter.notifyDataSetChanged();
                    loadPreviousOrders();
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Handles UPDATE_REVIEW broadcasts by finding the first dish row whose id matches
     * case-insensitively and whose store_item_id matches exactly. It then writes the new rating,
     * review and the full objects of the selected rating types into that dish JSON.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String orderId = intent.getExtras().getString("id");
                final String itemId = intent.getExtras().getString("store_item_id");
                final String rating = intent.getExtras().getString("user_rating");
                final String review = intent.getExtras().getString("review");
                if (getActivity() != null) {
                    int size = orders.size();
                    int i;
                    for (i = 0; i < size; i++) {
                        try {
                            JSONObject order = orders.get(i).second;
                            // Header and footer rows have a null second, so only dish rows can
                            // match; they carry the order id because handleResponse copies it onto
                            // each dish.
                            if (order != null && order.optString("id").equalsIgnoreCase(orderId) && order.optString("store_item_id").equals(itemId)) {
                                order.put("user_rating", rating);
                                order.put("review", review);
                                // Stored rating types are turned into JSON through Gson; if that
                                // conversion fails the list is empty, so no selected id can match.
                                ArrayList<RatingType> types = RatingType.loadAll(session);
                                JSONArray ratingTypes;
                                try {
                                    ratingTypes = new JSONArray();
                                    Gson gson = new Gson();
                                    for (RatingType ratingType : types) {
                                        ratingTypes.put(new JSONObject(gson.toJson(ratingType, RatingType.class)));
                                    }
                                } catch (JSONException e) {
                                    ratingTypes = new JSONArray();
                                }
                                JSONArray selectedArray;
                                try {
                                    // The extra holds the selected rating type ids as a JSON
                                    // array; if it fails to parse, the order ends up with an empty
                                    // rating_types array.
                                    selectedArray = new JSONArray(intent.getExtras().getString("rating_types"));
                                } catch (JSONException e) {
                                    selectedArray = new JSONArray();
                                }
                                JSONArray rating_types = new JSONArray();
                                int count = selectedArray.length();
                                size = ratingTypes.length();
                                // Keeps the order of the selected ids: selected ids 2 then 5, with
                                // stored types 1 to 5, put the objects for 2 and 5 in that order.
                                for (int k = 0; k < count; k++) {
                                    for (int j = 0; j < size; j++) {
                                        if (selectedArray.optString(k).equalsIgnoreCase(ratingTypes.optJSONObject(j).optString("id"))) {
                                            rating_types.put(ratingTypes.optJSONObject(j));
                                        }
                                    }
                                }
                                order.put("rating_types", rating_types);
                                orders.get(i).second = order;
                                break;
                            }
                        } catch (JSONException e) {
                            Logger.log(tag, String.valueOf(e.getMessage()));
                        }
                    }
                    // index of the updated row, or the list size when nothing matched
                    final int position = i;
                    // Adapter updates run on the UI thread; when nothing matched, the position is
                    // past the last row and any exception is only logged.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapter.notifyItemChanged(position);
                            } catch (Exception e) {
                                Logger.log(tag, String.valueOf(e.getMessage()));
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        try {
            msgLine1 = (TextView) view.findViewById(R.id.tv_msg_line1);
            msgLine2 = (TextView) view.findViewById(R.id.tv_msg_line2);
            orderNowButton = (Button) view.findViewById(R.id.btn_order_now);
            // Sets up the empty-state views, which stay as laid out until setEmptyVisibility shows
            // them; a failure here is only logged.
            msgLine1.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.no_order_to_rate), null, null);
            msgLine2.setText(R.string.lbl_no_order_to_rate);
            orderNowButton.setOnClickListener(this);
        } catch (Exception e) {
            Logger.log(tag, String.valueOf(e.getMessage()));
        }

        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        // The spinner covers the first page load and is hidden by either response handler.
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setGravity(15);
        RecyclerView orderHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.rv_order_history);
        layoutManager = new LinearLayoutManager(activity);
        orderHistoryRecyclerView.setLayoutManager(layoutManager);
        adapter = new OrderAdapter(activity, orders);
        orderHistoryRecyclerView.setAdapter(adapter);
        orderHistoryRecyclerView.addOnScrollListener(scrollListener);
        // Paired with the unregister call in onDestroy, so reviews are still applied to the orders
        // list while the view is torn down.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, new IntentFilter("com.ralrono.notifications.UPDATE_REVIEW"));
        // The first page uses the spinner rather than a loading row, and the loading flag stays
        // false for this call.
        loadPreviousOrders();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Requests the current page of previous orders. Success appends rows and error removes the
     * loading row and shows a dialog. Both handlers hide the spinner and clear loading so
     * scrolling can fetch again.
     */
    private void loadPreviousOrders() {
        Response.Listener success = new Response.Listener() {
            @Override
            public void onResponse(final Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // Declared outside the loop so it ends as the number of orders received; zero
                    // marks the end of the history.
                    int i = 0;
                    // drop the loading row added while scrolling
                    if (orders.size() > 0 && orders.get(orders.size() - 1).position == 3) {
                        orders.remove(orders.size() - 1);
                    }
                    // If the key is missing, items is null and the catch below skips page++ and
                    // endReached, while the spinner is still hidden and loading cleared.
                    JSONArray items = response.optJSONArray("previous_order_histories");
                    int n = items.length();
                    for (i = 0; i < n; i++) {
                        JSONObject currOrder = items.optJSONObject(i);
                        // each order becomes a header row (0), one row per dish (1) and a footer row (2)
                        orders.add(new JsonPair(currOrder, null, 0));
                        JSONArray dish_array = currOrder.optJSONArray("dish_array");
                        if (dish_array != null) {
                            int dishLength = dish_array.length();
                            for (int j = 0; j < dishLength; j++) {
                                JSONObject currDish = dish_array.optJSONObject(j);
                                try {
                                    // Copying the order id onto each dish lets updateReceiver
                                    // match a dish row by order id and store_item_id.
                                    currDish.put("id", currOrder.optString("id"));
                                } catch (JSONException e) {
                                    Logger.log(tag, String.valueOf(e.getMessage()));
                                }
                                orders.add(new JsonPair(currOrder, currDish, 1));
                            }
                        }
                        orders.add(new JsonPair(currOrder, null, 2));
                    }
                    // A page with two orders holding 3 and 1 dishes adds 5 + 3 = 8 rows before
                    // this update.
                    adapter.setItems(orders);
                    page++;
                    if (i == 0) endReached = true;
                } catch (Exception e) {
                    Logger.log(tag, String.valueOf(e.getMessage()));
                }

                progressLayout.setVisibility(View.GONE);
                // The empty-state message appears only when the list holds no rows at all, which
                // in practice means the first page was empty.
                if (orders.size() < 1) {
                    setEmptyVisibility(View.VISIBLE);
                }
                loading = false;
            }
        };

        // Drops the loading row if scrolling added one, then tells the user the request failed;
        // page stays unchanged so the next scroll retries the same page.
        Response.ErrorListener failure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                progressLayout.setVisibility(View.GONE);
                if (orders.size() > 0 && orders.get(orders.size() - 1).position == 3) {
                    orders.remove(orders.size() - 1);
                    adapter.notifyDataSetChanged();
                }
                loading = false;
                AppUtils2.showErrorDialog(getString(R.string.MSG_INTENET_ERROR), activity);
            }
        };
        HashMap<String, String> params = AppUtils2.addCommonParams(activity, null, "orders/order_history.json");
        params.put("order_history_type", "previous");
        params.put("page", String.valueOf(page));
        // The fragment itself is passed with the request, and the same reference is given to
        // cancelRequests in onDestroyView.
        requestManager.addRequest(0, com.ralrono.utils.ApiKeys.baseUrl() + "api/orders/order_history.json", params, null, success, failure, this);
    }

    /**
     * Shows or hides all three empty-state views together.
     */
    private void setEmptyVisibility(int visibility) {
        msgLine1.setVisibility(visibility);
        msgLine2.setVisibility(visibility);
        orderNowButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_now:
                // Order Now just goes back to the previous screen.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests registered under this fragment once its view is gone, before handlers
        // can touch the released views.
        requestManager.cancelRequests(this);
    }
}
