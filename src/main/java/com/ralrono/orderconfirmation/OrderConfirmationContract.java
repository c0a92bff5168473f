package com.ralrono.orderconfirmation;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.ralrono.common.base.StaticImage;
import com.ralrono.payment.model.CreateOrderApiResponse;

public interface OrderConfirmationContract {
    /**
     * Implemented by the confirmation fragment. Network callbacks in the presenter check isAdded
     * before touching the UI, since responses can arrive after the fragment is gone.
     */
    interface View2 {

        Activity getHostActivity();
        void showProgress();
        void hideProgress();
        FragmentManager getFragmentManager();
        boolean isAdded();

        void setListener(Listener listener);

        /**
         * Show order in UI
         * @param apiResponse - Order placed in APIResponse
         */
        void showOrder(CreateOrderApiResponse apiResponse);

        /**
         * To handle events in UI
         */
        interface Listener {
            /**
             * Stop event handling
             */
            void detach();

            /**
             * Handle banner click
             * @param banner banner details
             */
            void onBannerClicked(StaticImage banner);
        }
    }
}
