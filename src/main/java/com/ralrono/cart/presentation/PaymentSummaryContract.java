/*
 * Minimal view contract for the time-slot graph: it takes a RecyclerView adapter and returns its
 * Activity, which Fragment.getActivity() already satisfies.
 */
package com.ralrono.cart.presentation;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;

public interface PaymentSummaryContract {
    interface PaymentSummaryView extends BaseView {
        void setAdapter(RecyclerView.Adapter adapter);
        Activity getActivity();
    }
}
