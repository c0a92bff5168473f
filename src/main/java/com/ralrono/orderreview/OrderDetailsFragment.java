/*
 * Runs the first step of an order review, showing the delivery time and the ordered dishes and
 * reporting the overall rating or a skip to the parent fragment. onCreate parses the "data" JSON
 * argument into OrderItem objects and saves the order id in preferences. onCreateView builds an
 * OrderDetailsView, flagged as mandatory when the review setting says so. Every user action goes
 * to the parent through OrderDetailsListener and is silently dropped if the parent does not
 * implement it. The parent's cached rating is pulled back in onResume when this step returns from
 * the back stack.
 */
package com.ralrono.orderreview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ralrono.RalronoApp;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.orderreview.model.OrderItem;
import com.ralrono.orderreview.view.OrderDetailsView;
import com.ralrono.orderreview.view.contract.OrderDetailsContract;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsFragment extends Fragment implements OrderDetailsContract.OrderDetailsCallbacks {

    private final String tag = OrderDetailsFragment.class.getSimpleName();
    private ArrayList<OrderItem> orderItems = new ArrayList<>();
    private String orderId = "";
    private String deliveryTime = "";
    private OrderDetailsContract view = null;
    /**
     * Filled by OrderDetailsFragmentMembersInjector during the inject call in onCreate, and must
     * be set before onCreateView reads the review setting from it.
     */
    RalroNoDbHelper config;
    private Context context;
    private boolean isMandatory;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The framework calls onAttach before onCreate, so this context is set when onCreate
        // writes to preferences.
        this.context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RalronoApp.getInstance().getAppComponent().inject(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // If "data" is missing or is not a JSON object, this throws and the catch below
                // leaves orderId, deliveryTime and orderItems at their defaults.
                JSONObject data = new JSONObject(bundle.getString("data", ""));
                orderId = data.getString("order_id");
                deliveryTime = data.getString("delivery_time");
                // The id is stored before the dish array is read, so it is kept even when the
                // array is missing or malformed.
                AppPreferences.getInstance(context).putString("review_order_id", orderId);
                JSONArray dishesArray = data.getJSONArray("order_items_array");
                int itemsCount = dishesArray.length();
                orderItems = new ArrayList<>();
                JSONObject jsonDish;
                for (int i = 0; i < itemsCount; i++) {
                    jsonDish = dishesArray.getJSONObject(i);
                    // The opt getters fall back to 0 or an empty string, so a dish entry with
                    // missing keys still yields an item.
                    orderItems.add(new OrderItem(jsonDish.optInt("store_item_id"), jsonDish.optInt("food_item_id"),
                            jsonDish.optString("dish_image"), jsonDish.optInt("quantity"),
                            jsonDish.optString("dish_name"), jsonDish.optString("chef_name")));

                }
            } catch (Exception e) {
                // A failure after partial parsing keeps what was already set; for example, a
                // missing "order_items_array" still leaves orderId and deliveryTime filled, with
                // an empty item list.
                Logger.error(tag, String.valueOf(e), e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the view is told whether the review is mandatory
        if(AppSettings.getOrderReviewSettings(config).equalsIgnoreCase("mandatory")) {
            isMandatory = true;
        }
        view = new OrderDetailsView(context, inflater, container, this,isMandatory);
        view.showDeliveryTime(deliveryTime);
        view.showOrderItems(orderItems);
        return view.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment fragment = getParentFragment();
        // The instanceof test also rejects null; when the dialog pops the item-rating step, this
        // restores the rating it cached in showItemRatings.
        if (view != null && fragment != null && fragment instanceof OrderDetailsListener) {
            OrderDetailsListener listener = (OrderDetailsListener) fragment;
            view.setRating2(listener.getRating());
        }
    }

    @Override
    public void onBack() {
        // request body of a skipped review
        JsonObject args= new JsonObject();
        try {

            // Produces {"review":{"hola_user_id":<stored UserId or "">,"skipped":true}}; on any
            // error an empty object is sent instead.
            JsonObject rate = new JsonObject();
            rate.addProperty("hola_user_id",AppPreferences.getInstance(context).getString("UserId", ""));
            rate.addProperty("skipped",true);
            args.add("review",rate);

        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e), e);
            args = new JsonObject();
        }
        Fragment fragment = getParentFragment();
        // The skip is submitted even when orderId stayed empty because parsing failed.
        if (fragment != null && fragment instanceof OrderDetailsListener) {
            ((OrderDetailsListener) fragment).submitOrderReview(orderId, args);
        }
    }

    @Override
    public void onRatingChanged(float rating) {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof OrderDetailsListener) {
            ((OrderDetailsListener) fragment).showItemRatings(rating);
        }
    }




    /**
     * The host's side of the contract: showItemRatings moves to the next step, submitOrderReview
     * ends the review, and getRating returns the last rating so the view can be restored.
     */
    interface OrderDetailsListener {
        void showItemRatings(float rating);
        void submitOrderReview(String orderId,JsonObject args);
        float getRating();
    }
}
