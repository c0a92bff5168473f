/*
 * Declares the outer review screen's view and success switch, plus its onClose callback.
 */
package com.ralrono.orderreview.view.contract;

import android.view.View;

import com.ralrono.common.viewholder.BaseView;

public interface OrderReviewContract extends BaseView {

    interface OrderReviewCallbacks
    {
        void onClose();
    }

    View getView();

    void showSuccess();

}
