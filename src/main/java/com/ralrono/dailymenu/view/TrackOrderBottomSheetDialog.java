/*
 * Bottom sheet showing one TrackedOrder's delivery progress, order note and ETA, reporting back to
 * its target fragment. The order is read in onCreate from the arguments or, after recreation, from
 * saved state, both under the key "data", and onSaveInstanceState writes it back under that key.
 * onCreateView turns the lowercase status into a progress value and circle drawables. The close
 * controls dismiss the sheet; the map control logs an analytics event, dismisses and sends
 * RESULT_OK to the target. onDismiss sends RESULT_CANCELED on every dismissal, so a map tap gives
 * the target both calls.
 */
package com.ralrono.dailymenu.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.order.model.TrackedOrder;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

public class TrackOrderBottomSheetDialog extends BottomSheetDialogFragment implements
        View.OnClickListener {
    private final String logTag = getClass().getName();
    /**
     * Null until onCreate, and stays null if the bundle has no "data" entry.
     */
    private TrackedOrder trackedOrder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins once it exists, since onSaveInstanceState stored the order there.
        Bundle bundle = (savedInstanceState == null ? getArguments() : savedInstanceState);

        // Any exception here, such as a null bundle when no arguments were given, is logged and
        // the sheet is dismissed.
        try {
            trackedOrder = bundle.getParcelable("data");
        } catch (Exception ex) {
            Logger.e(logTag, ex + "", ex);
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", trackedOrder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_track_order_mini);

        View view = inflater.inflate(R.layout.layout_track_order_bottom_sheet, container, false);

        view.findViewById(R.id.tv_title).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.iv_map).setOnClickListener(this);

        try {
            ProgressBar pbStatus = (ProgressBar) view.findViewById(R.id.pb_order_status);
            // Any status other than the two matched maps to -1, leaving the progress bar and
            // circles as inflated. Example: "Dispatched" becomes "dispatched", so status 0 and
            // progress 50.
            int status = -1;
            // A null order or status throws here and is caught below, leaving the remaining fields
            // as inflated.
            switch (trackedOrder.orderStatus.toLowerCase()) {
                case "delivered":
                    status = 1;
                    break;
                case "dispatched":
                    status = 0;
                    break;
            }
            switch (status) {
                case 0:
                    pbStatus.setProgress(50);
                    view.findViewById(R.id.circle_status_dispatched).setBackgroundResource(R.drawable.greyish_brown_circle);
                    view.findViewById(R.id.circle_status_delivered).setBackgroundResource(R.drawable.greyish_brown_ring);
                    break;
                case 1:
                    pbStatus.setProgress(100);
                    view.findViewById(R.id.circle_status_dispatched).setBackgroundResource(R.drawable.greyish_brown_circle);
                    view.findViewById(R.id.circle_status_delivered).setBackgroundResource(R.drawable.greyish_brown_circle);
                    break;
            }
            ((TextView) view.findViewById(R.id.tv_order_status)).setText(getString(R.string.order_no, trackedOrder.note));
            // The ETA line is filled only when AppUtils2.isValidText accepts the value; otherwise
            // the layout's text stays.
            if(AppUtils2.isValidText(trackedOrder.eta)) {
                ((TextView) view.findViewById(R.id.tv_eta)).setText(getString(R.string.lbl_eta, trackedOrder.eta));
            }
        } catch(Exception ex) {
            Logger.e(logTag, ex + "", ex);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // The title and close icon both just dismiss, which still sends RESULT_CANCELED
            // through onDismiss.
            case R.id.tv_title:
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_map:
                // Analytics event with an empty label and a value of 1.
                RalronoApp.getInstance().trackEvent(getString(R.string.ga_screen_track_order_mini),
                        getString(R.string.ga_category_track_order),
                        getString(R.string.ga_action_track_on_map_mini),
                        "",
                        1L);
                dismiss();
                // A target fragment must have been set, since getTargetFragment is used without a
                // null check, both here and in onDismiss.
                getTargetFragment().onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_OK,
                        new Intent());
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, including the map path that has already sent RESULT_OK.
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                Activity.RESULT_CANCELED,
                new Intent());
    }
}
