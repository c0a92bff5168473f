/*
 * Declares what the order-details view offers its caller and, in OrderDetailsCallbacks, the skip
 * and rating events it sends back. OrderDetailsView's setRating2 sets the rating without firing
 * them.
 */
package com.ralrono.orderreview.view.contract;

import android.view.View;

import com.ralrono.common.viewholder.BaseView;
import com.ralrono.orderreview.model.OrderItem;

import java.util.ArrayList;

public interface OrderDetailsContract extends BaseView {

    interface OrderDetailsCallbacks
    {
        void onBack();
        void onRatingChanged(float rating);
    }

    View getView();

    void showDeliveryTime(String deliveryTime);

    void showOrderItems(ArrayList<OrderItem> orderItems);

    void setRating2(float rating);

}
