/*
 * Builds the order-items screen. There the user gives the whole order a box rating, may write a
 * comment and sees a list of dishes to rate one by one. The constructor inflates the layout, and
 * bindViews caches the rating bar, comment field and list and registers this object for clicks and
 * rating changes. Rating changes update a caption showing the value out of the bar's maximum.
 * Submit hands the current rating and comment text to OrderItemsCallbacks.onSubmit, and back calls
 * onBack.
 */
package com.ralrono.orderreview.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.customviews.BoxRatingBar;
import com.ralrono.orderreview.adapter.OrderItemRatingAdapter;
import com.ralrono.orderreview.model.OrderItem;
import com.ralrono.orderreview.view.contract.OrderItemsContract;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class OrderItemsView implements View.OnClickListener, BoxRatingBar.OnRatingSetListener, OrderItemsContract {

    private final String tag = OrderItemsView.class.getSimpleName();

    private View rootView = null;

    private TextView ratingComment;
    private BoxRatingBar ratingBar;
    private EditText comment;

    private RecyclerView itemsList;

    private Context context;

    /**
     * May be null; submit and back then do nothing.
     */
    private OrderItemsCallbacks listener = null;


    public OrderItemsView(Context context, LayoutInflater inflater, ViewGroup container, OrderItemsCallbacks listener) {
        this.context = context;
        this.rootView = inflater.inflate(R.layout.fragment_order_review_order_items, container, false);
        this.listener = listener;
        bindViews();
    }


    private void bindViews()
    {
        ratingBar = (BoxRatingBar) rootView.findViewById(R.id.boxBar);
        ratingBar.setOnRatingSetListener(this);

        ratingComment = (TextView) rootView.findViewById(R.id.tv_rating_comment);

        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);

        comment = (EditText) rootView.findViewById(R.id.et_write_more);

        // Taps on the main container hide the keyboard; see onClick.
        rootView.findViewById(R.id.ll_container_main).setOnClickListener(this);

        rootView.findViewById(R.id.btn_back).setOnClickListener(this);

        itemsList = (RecyclerView) rootView.findViewById(R.id.rv_order_items);
    }



    /****************************************** Exposed Methods *************************************/

    /**
     * {@link OrderItemsContract#getView()}
     * */
    @Override
    public View getView() {
        return rootView;
    }


    /**
     * {@link OrderItemsContract#setRating3(float)}
     * */
    @Override
    public void setRating3(float rating) {
        // The listener stays attached here, unlike setRating2 in OrderDetailsView, so if the bar
        // reports this change the caption updates too.
        ratingBar.setRating(rating);
    }


    /**
     * {@link BoxRatingBar.OnRatingSetListener#onRatingChanged(float)}
     * */
    @Override
    public void onRatingChanged(float rating) {
        // Zero or below hides the caption. For example, 3.5 on a bar whose maximum is 5 formats as
        // 3.5 and 5.
        if(rating > 0) {
            ratingComment.setText(context.getString(R.string.rating_comment, formatRating(rating), formatRating(ratingBar.getMaxRating())));
            ratingComment.setVisibility(View.VISIBLE);
        }
        else
            ratingComment.setVisibility(View.GONE);
    }


    /**
     * {@link OrderItemsContract#formatRating(float)}
     * */
    @Override
    public String formatRating(float value)
    {
        String formattedVal = "";

        try {
            // Truncation detects a fraction. 4.0 gives 4, which is not below 4.0, so it prints 4.
            // 3.5 gives 3 < 3.5, so it prints 3.5 with one decimal, and the English locale keeps
            // the separator a dot.
            int integerPart = (int) value;
            if (integerPart < value)
                formattedVal = String.format(Locale.ENGLISH, "%.1f", value);
            else
                formattedVal = String.valueOf(integerPart);
        } catch (Exception e) {
            logError(e);
            // Falls back to the float's own text form, such as 4.0.
            formattedVal = String.valueOf(value);
        }

        return formattedVal;
    }


    /**
     * {@link OrderItemsContract#showOrderItems(ArrayList)}
     * */
    @Override
    public void showOrderItems(ArrayList<OrderItem> orderItems) {
        // Null or empty hides the whole per-dish section, and no adapter is set.
        if(orderItems == null || orderItems.isEmpty())
        {
            rootView.findViewById(R.id.ll_rate_individual_dish).setVisibility(View.GONE);
            return;
        }

        rootView.findViewById(R.id.ll_rate_individual_dish).setVisibility(View.VISIBLE);

        // With fewer than three dishes the list wraps its content; with three or more it keeps the
        // height from the layout. The cast requires the list's parent to be a LinearLayout.
        if(orderItems.size() < 3)
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemsList.getLayoutParams();
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            itemsList.setLayoutParams(lp);
        }

        itemsList.setLayoutManager(new LinearLayoutManager(context));
        // A new adapter on each call replaces any earlier items.
        OrderItemRatingAdapter adapter = new OrderItemRatingAdapter(orderItems, context);
        itemsList.setAdapter(adapter);
    }

    private void logError(Exception e)
    {
        Logger.error(tag, String.valueOf(e), e);
    }


    /**
     * {@link View.OnClickListener#onClick(View)}
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_submit:
                // Sends whatever the bar shows, even 0, and the comment exactly as typed, possibly
                // empty.
                if(listener != null)
                    listener.onSubmit(ratingBar.getRating(), String.valueOf(comment.getText()));
                break;
            case R.id.ll_container_main:
                // The cast means this view must be built with an Activity context.
                AppUtils2.hideKeyboard((Activity) context, comment);
                break;
            case R.id.btn_back:
                if(listener != null)
                    listener.onBack();
                break;
        }
    }
}
