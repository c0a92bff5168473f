/*
 * Declares what the upcoming-orders presenter needs from its screen: the host activity, an
 * attachment check, a loading indicator, a title, the list adapter, and separate visibility for
 * the list and for the empty state.
 */
package com.ralrono.order.contract;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

public interface OrdersUpcomingContract {

    interface OrdersUpcomingView extends BaseView {

        Activity getHostActivity();

        boolean isAdded();

        void showLoading();

        void hideLoading();

        void setTitle(String title);

        void setAdapter(RecyclerView.Adapter adapter);

        void setListVisibility(int visibility);

        void setEmptyVisibility(int visibility);
    }
}
