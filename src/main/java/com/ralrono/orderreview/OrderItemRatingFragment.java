/*
 * Runs the second review step, where each ordered dish is rated and a comment is entered. onCreate
 * reparses the same order JSON as the details step and seeds every OrderItem with the order rating
 * from the arguments. onCreateView hands those items to an OrderItemsView. onSubmit reads the
 * current rating of each item, adds the overall rating, the comment and the user id, and passes
 * the resulting body to the parent's finishReview. Back asks the parent to pop this step.
 */
package com.ralrono.orderreview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrono.orderreview.model.OrderItem;
import com.ralrono.orderreview.view.OrderItemsView;
import com.ralrono.orderreview.view.contract.OrderItemsContract;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItemRatingFragment extends Fragment implements OrderItemsContract.OrderItemsCallbacks {

    private final String tag = OrderItemRatingFragment.class.getSimpleName();
    private float rating = 0;
    private JSONObject data = null;
    private OrderItemsContract view = null;
    private ArrayList<OrderItem> items = new ArrayList<>();
    private Context context;
    private String orderId = "";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 0 when the details step did not pass "order_rating".
            rating = bundle.getFloat("order_rating", 0);
            try {
                // Any parse failure here is caught below, leaving items empty or partly filled.
                data = new JSONObject(bundle.getString("data"));
                orderId = data.getString("order_id");
                AppPreferences.getInstance(context).putString("review_order_id", orderId);
                JSONArray dishesArray = data.getJSONArray("order_items_array");
                int itemsCount = dishesArray.length();
                items = new ArrayList<>();
                JSONObject jsonDish;
                for (int i = 0; i < itemsCount; i++) {
                    jsonDish = dishesArray.getJSONObject(i);
                    // The seventh argument is the starting per-dish rating; an order rated 4 makes
                    // every dish start at 4 until the user changes it.
                    items.add(new OrderItem(jsonDish.optInt("store_item_id"), jsonDish.optInt("food_item_id"),
                            jsonDish.optString("dish_image"), jsonDish.optInt("quantity"),
                            jsonDish.optString("dish_name"), jsonDish.optString("chef_name"), rating));
                }
            } catch (Exception e) {
                Logger.error(tag, String.valueOf(e), e);
                // Items added before the failure are kept, while data is reset to an empty object.
                data = new JSONObject();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new OrderItemsView(context, inflater, container, this);
        // The overall rating is set before the items are shown, so the view opens with the value
        // chosen in the details step.
        view.setRating3(rating);
        view.showOrderItems(items);
        return view.getView();
    }

    @Override
    public void onSubmit(float rating, String comments) {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof OrderItemRatingListener) {
            OrderItemRatingListener listener = (OrderItemRatingListener) fragment;
            // Stays null only until the body is built; the catch replaces it with an empty object,
            // so finishReview never receives null.
            JsonObject args= null;
            try {

                JsonObject rate = new JsonObject();
                rate.addProperty("ratings",view.formatRating(rating));

                JsonArray params = new JsonArray();
                JsonObject reviewObj = null;
                // The rating is read at submit time, so any change made to these OrderItem objects
                // after onCreate is what gets sent.
                for(OrderItem item : items) {
                    reviewObj = new JsonObject();
                    reviewObj.addProperty("store_item_id",item.storeItemId);
                    reviewObj.addProperty("food_item_id",item.foodItemId);
                    reviewObj.addProperty("order_id",orderId);
                    // The user id is read from preferences for each item, and is an empty string
                    // when none is stored.
                    reviewObj.addProperty("hola_user_id",AppPreferences.getInstance(context).getString("UserId", ""));
                    reviewObj.addProperty("ratings",view.formatRating(item.rating));

                    params.add(reviewObj);
                }

                rate.add("reviews_attributes",params);
                // String.valueOf turns a null comment into the text "null" before trimming.
                rate.addProperty("review",String.valueOf(comments).trim());
                rate.addProperty("hola_user_id",AppPreferences.getInstance(context).getString("UserId", ""));
                // The final body is {"review":{"ratings","reviews_attributes":[one object per
                // item],"review","hola_user_id"}}.
                args=new JsonObject();
                args.add("review",rate);

            } catch (Exception e) {
                Logger.error(tag, String.valueOf(e), e);
                args = new JsonObject();
            }
            // Called even after a failure, with an empty body in that case.
            listener.finishReview(orderId, args);
        }
    }

    @Override
    public void onBack() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof OrderItemRatingListener) {
            ((OrderItemRatingListener) fragment).goBack();
        }
    }



    /**
     * finishReview ends the review with the built body, and goBack returns to the previous step.
     */
    interface OrderItemRatingListener {
        void finishReview(String orderId, JsonObject args);

        void goBack();
    }

}
