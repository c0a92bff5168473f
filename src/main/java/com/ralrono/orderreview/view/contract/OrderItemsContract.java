package com.ralrono.orderreview.view.contract;

import android.view.View;

import com.ralrono.common.viewholder.BaseView;
import com.ralrono.orderreview.model.OrderItem;

import java.util.ArrayList;

/**
 * Contract for the dish rating step. onSubmit carries the overall rating and comment.
 */
public interface OrderItemsContract extends BaseView {

    interface OrderItemsCallbacks
    {
        void onBack();

        /**
         *
         * @param rating - rating for the whole order
         * @param comment - comment on the order
         * */
        void onSubmit(float rating, String comment);
    }

    View getView();

    void showOrderItems(ArrayList<OrderItem> orderItems);

    void setRating3(float rating);

    /**
     * Whole values come back without decimals.
     */
    String formatRating(float rating);

}
