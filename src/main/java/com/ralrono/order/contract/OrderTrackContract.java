/*
 * Declares what the order-tracking presenter calls on its screen: loading state, title, status
 * text with or without animation, the ETA section, and an action button that can also serve as a
 * retry button.
 */
package com.ralrono.order.contract;

import android.app.Activity;

import com.ralrono.common.viewholder.BaseView;
import com.ralrono.order.model.UpcomingOrder;

public interface OrderTrackContract {

    interface OrderTrackView extends BaseView {

        Activity getHostActivity();

        void showLoading();

        void hideLoading();

        /**
         * Checked by the presenter before it touches the screen from asynchronous callbacks, so a
         * detached screen is left untouched.
         */
        boolean isAdded();

        void setTitle(String title);

        void showStatus(String status);

        void showOrder(UpcomingOrder order);

        void showStatusAnimated(String status, boolean animate);

        void showStatusLabel(String statusLabel);

        void showEtaSection();

        void setEta(String eta);

        void hideEtaSection();

        void setDriverName(String driverName);

        void showActionButton();

        void showRetryButton();

        void setActionButtonText(String buttonText);

        void resetViews();
    }
}
