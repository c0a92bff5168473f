/*
 * Cancelable dialog where the user picks a 1, 2 or 3 hour reminder interval for the Alarm passed
 * in its arguments. The three checkboxes act as one choice: checking one unchecks the others. The
 * checked state shows or hides the end-time row, its separator, the button bar and the bottom
 * separator. Yes and No both report the chosen interval and differ only in hasEndTime. The target
 * fragment gets RESULT_OK with the updated alarm when an interval is chosen, and RESULT_CANCELED
 * otherwise, including on cancel.
 */
package com.ralrono.healthassist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralrono.R;
import com.ralrono.bean.Alarm;

public class DialogHealthWaterRemind extends DialogFragment implements View.OnClickListener,
                CompoundButton.OnCheckedChangeListener {

    private Resources resources;
    private CheckBox oneHrCheckBox;
    private CheckBox twoHrCheckBox;
    private CheckBox threeHrCheckBox;
    private Button yesButton;
    private Button noButton;
    private View endTimeView;
    private View endTimeSeparator;
    private View buttonBar;
    private View bottomSeparator;
    private Alarm alarm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_health_water_remind, container, false);
        yesButton = (Button) view.findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(this);
        noButton = (Button) view.findViewById(R.id.btn_no);
        noButton.setOnClickListener(this);

        oneHrCheckBox = (CheckBox) view.findViewById(R.id.cb_1hr);
        twoHrCheckBox = (CheckBox) view.findViewById(R.id.cb_2hr);
        threeHrCheckBox = (CheckBox) view.findViewById(R.id.cb_3hr);

        buttonBar = view.findViewById(R.id.ll_btn_bar);
        bottomSeparator = view.findViewById(R.id.separator_bottom);
        endTimeView = view.findViewById(R.id.tv_set_end_time);
        endTimeSeparator = view.findViewById(R.id.separator_end_time);

        oneHrCheckBox.setOnCheckedChangeListener(this);
        twoHrCheckBox.setOnCheckedChangeListener(this);
        threeHrCheckBox.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth;
        setStyle(style, theme);
        setCancelable(true);
        alarm = getArguments().getParcelable("alarm");
        // Captured here for dpToPixels; onCreate runs before onCreateView, whose listeners can
        // call it.
        resources = getResources();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_yes:
                sendResult(true, getSelectedHours());
                dismiss();
                break;
            case R.id.btn_no:
                sendResult(false, getSelectedHours());
                dismiss();
                break;
        }
    }

    private int getSelectedHours() {
        // The boxes are checked in the order 1, 2, 3, and 0 means none is checked.
        return oneHrCheckBox.isChecked() ? 1 : twoHrCheckBox.isChecked() ? 2 : threeHrCheckBox.isChecked() ? 3 : 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.cb_1hr:
                // Trace: checking 1h while 2h is checked first unchecks 2h, whose callback hides
                // the end-time row, then this handler shows it again, so the row ends visible;
                // unchecking the only checked box hides it.
                if (checked) {
                    twoHrCheckBox.setChecked(false);
                    threeHrCheckBox.setChecked(false);
                }
                setEndTimeVisible(checked);
                break;
            case R.id.cb_2hr:
                if (checked) {
                    oneHrCheckBox.setChecked(false);
                    threeHrCheckBox.setChecked(false);
                }
                setEndTimeVisible(checked);
                break;
            case R.id.cb_3hr:
                if (checked) {
                    oneHrCheckBox.setChecked(false);
                    twoHrCheckBox.setChecked(false);
                }
                setEndTimeVisible(checked);
                break;
        }
    }

    // Method calls getTargetFragment().onActivityResult(...)
    private void sendResult(boolean hasEndTime, int intervalHours) {
        Intent intent = new Intent();
        int resultCode = Activity.RESULT_CANCELED;

        // Without an interval the alarm is left unchanged and the intent carries no extra.
        // Example: No with the 2-hour box checked returns RESULT_OK, intervalHours 2 and
        // hasEndTime false.
        if (intervalHours != 0) {
            resultCode = Activity.RESULT_OK;
            alarm.intervalHours = intervalHours;
            alarm.hasEndTime = hasEndTime;
            intent.putExtra("alarm", alarm);
        }

        // A target fragment must have been set by the caller; its onActivityResult is called
        // directly.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    // toggle reminder end time
    private void setEndTimeVisible(boolean visible) {
        // The cast needs the 3-hour box to sit directly in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) threeHrCheckBox.getLayoutParams();
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            lp.setMargins(0, 0, 0, 0);
        } else {
            visibility = View.GONE;
            // When the row is hidden, the last checkbox gets a 15 dp bottom margin in its place.
            lp.setMargins(0, 0, 0, dpToPixels(15));
        }

        threeHrCheckBox.setLayoutParams(lp);
        buttonBar.setVisibility(visibility);
        bottomSeparator.setVisibility(visibility);
        endTimeView.setVisibility(visibility);
        endTimeSeparator.setVisibility(visibility);
    }

    private int dpToPixels(int dp) {
        // applyDimension scales by screen density and the cast truncates: at density 2.625, 15 dp
        // gives 39.375, stored as 39.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Because the dialog is cancelable, back presses and outside taps reach here and report
        // RESULT_CANCELED with an empty intent.
        sendResult(false, 0);
    }
}
