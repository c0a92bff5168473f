/*
 * Hosts the two-step order review as a dialog that cannot be cancelled, swapping
 * OrderDetailsFragment and OrderItemRatingFragment in R.id.fragment_container. The order JSON is
 * parsed once in onCreate and handed to each child as text. The dialog is the listener for both
 * children: it caches the rating between steps, pops back from items to details, and relays the
 * skipped or completed review body to the OrderReviewListener given through setListener. The
 * dialog dismisses itself on close, after a skip, and three seconds after a full review.
 */
package com.ralrono.orderreview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ralrono.R;
import com.ralrono.orderreview.view.OrderReviewView;
import com.ralrono.orderreview.view.contract.OrderReviewContract;
import com.ralrono.utils.Logger;

import org.json.JSONObject;

public class OrderReviewDialogFragment extends DialogFragment implements OrderDetailsFragment.OrderDetailsListener,
        OrderItemRatingFragment.OrderItemRatingListener, OrderReviewContract.OrderReviewCallbacks {

    private final String tag = OrderReviewDialogFragment.class.getSimpleName();
    private JSONObject data = null;
    private Context context;
    private OrderReviewContract view;
    private float rating = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        // Touches outside the dialog and the back key do not dismiss it, so it closes through the
        // callbacks below.
        setCancelable(false);
        Bundle args = getArguments();
        if (args == null) {
            // With no arguments there is nothing to review, and data stays null.
            dismiss();
        } else {
            try {
                data = new JSONObject(args.getString("data", ""));
            } catch (Exception e) {
                Logger.error(tag, String.valueOf(e), e);
                dismiss();
            }
        }
    }

    public void setListener(OrderReviewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        // Passes the JSON text of the parsed object, so each child parses its own copy.
        args.putString("data", String.valueOf(data));
        fragment.setArguments(args);
        // The details step is the first back stack entry, so popping the item step later brings
        // this fragment back.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack("order_details").commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new OrderReviewView(context, inflater, container, this);
        return view.getView();
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Override
    public void goBack() {
        try {
            // Removes the item-rating entry, which resumes the details fragment, and that fragment
            // then reads getRating.
            getChildFragmentManager().popBackStack();
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e), e);
        }
    }


    @Override
    public void finishReview(String orderId, JsonObject args) {
        // The listener is told before the success view appears, and it is skipped when none was
        // set.
        if (listener != null) {
            listener.onItemsReviewed(orderId, args);
        }
        view.showSuccess();
        // close the dialog after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The three-second delay may outlast the dialog, so dismiss is called only
                    // while the fragment is still added.
                    if (isAdded()) {
                        dismiss();
                    }
                } catch (Exception e) {
                    Logger.error(tag, String.valueOf(e), e);
                }
            }
        }, 3000);
    }

    @Override
    public void showItemRatings(float rating) {
        // Cached before switching steps so getRating can return it if the user comes back to the
        // details step.
        this.rating = rating;
        Fragment fragment = new OrderItemRatingFragment();
        Bundle args = new Bundle();
        args.putString("data", String.valueOf(data));
        args.putFloat("order_rating", rating);
        fragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack("order_items").commit();
    }

    @Override
    public void submitOrderReview(String orderId,JsonObject args) {
        // A skip is reported and the dialog closes at once, with no success view.
        if (listener != null) {
            listener.onDetailsReviewed(orderId, args);
        }
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public float getRating() {
        return rating;
    }

    /**
     * Null until setListener is called; results are then not delivered to anyone.
     */
    private OrderReviewListener listener = null;

    /**
     * onDetailsReviewed receives the skipped-review body and onItemsReviewed receives the full
     * item-rating body.
     */
    public interface OrderReviewListener {
        void onDetailsReviewed(String orderId, JsonObject args);
        void onItemsReviewed(String orderId, JsonObject args);
    }
}
