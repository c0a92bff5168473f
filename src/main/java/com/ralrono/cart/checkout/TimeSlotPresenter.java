/*
 * Shows a list of time slots passed in through a Bundle and returns the one tapped to the calling
 * activity. initTimeSlots builds the adapter with this presenter as its selection listener, and
 * onTimeSlotSelected puts the chosen slot into the result Intent under "time" and finishes the
 * activity.
 */
package com.ralrono.cart.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrono.cart.adapter.TimeSlotAdapter;
import com.ralrono.cart.model.TimeSlot;
import com.ralrono.cart.presentation.PaymentSummaryContract;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.utils.Logger;

import java.util.ArrayList;

public class TimeSlotPresenter extends BasePresenter<PaymentSummaryContract.PaymentSummaryView> implements TimeSlotAdapter.OnTimeSlotSelectedListener {

    /**
     * Starts empty, so the adapter gets an empty list when no data bundle is given.
     */
    private ArrayList<TimeSlot> slots = new ArrayList<TimeSlot>();

    protected TimeSlotPresenter(PaymentSummaryContract.PaymentSummaryView view) {
        super(view);
    }

    public void initTimeSlots(Bundle savedState, Bundle data) {
        if (data != null) {
            // A bundle without a "list" entry makes getParcelableArrayList return null, which
            // replaces the empty default.
            slots = data.getParcelableArrayList("list");
        }

        TimeSlotAdapter timeSlotAdapter = new TimeSlotAdapter(view.getActivity(), slots, this);
        view.setAdapter(timeSlotAdapter);
    }

    @Override
    public void onTimeSlotSelected(TimeSlot timeSlot) {
        try {
            Intent data = new Intent();
            data.putExtra("time", timeSlot);
            // The caller receives RESULT_OK together with the slot, and the screen closes right
            // after.
            view.getActivity().setResult(Activity.RESULT_OK, data);
            view.getActivity().finish();
        } catch (Exception e) {
            // Any exception while setting the result or finishing is only logged, so the screen
            // stays open.
            Logger.logError(getClass().getName(), String.valueOf(e), e);
        }
    }
}
