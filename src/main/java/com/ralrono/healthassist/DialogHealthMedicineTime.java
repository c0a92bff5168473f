/*
 * Non-cancelable dialog that edits the breakfast, lunch and dinner slots of the Alarm passed in
 * its arguments, with a 24-hour time picker that acts on the slot last checked. A picker change
 * rewrites the selected box's label only when the hour lies in that slot's range, so the labels
 * hold the chosen times until confirm. Confirm copies the checked states onto the alarm and parses
 * each checked label back into its Calendar, while cancel disables all three slots. Both buttons
 * send the alarm to the target fragment's onActivityResult before dismissing.
 */
package com.ralrono.healthassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.ralrono.R;
import com.ralrono.bean.Alarm;
import com.ralrono.utils.ApiKeys;

import java.util.Calendar;

public class DialogHealthMedicineTime extends DialogFragment implements View.OnClickListener,
                CompoundButton.OnCheckedChangeListener, TimePicker.OnTimeChangedListener {

    private CheckBox breakfastCheckBox;
    private CheckBox lunchCheckBox;
    private CheckBox dinnerCheckBox;
    private TimePicker timePicker;
    /**
     * Shared by every onTimeChanged call; only its hour and minute change, so its date stays the
     * one from onCreate.
     */
    private Calendar calendar;

    /**
     * Final fields with constant initializers are constant expressions, which the case labels in
     * onTimeChanged require; -1 in selectedSlot means no slot.
     */
    private final int breakfastSlot = 1;
    private final int lunchSlot = 2;
    private final int dinnerSlot = 3;
    private int selectedSlot;

    private Alarm alarm = null;
    private String timeSlot = null;

    public DialogHealthMedicineTime() {
        // Empty Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
        // Back presses and outside taps don't close the dialog, so it ends only through the two
        // buttons, each of which sends a result.
        setCancelable(false);
        calendar = Calendar.getInstance();
        selectedSlot = -1;
        // The caller must supply an "alarm" Parcelable, since onCreateView reads its fields
        // without a null check; "time_slot" may be absent.
        alarm = getArguments().getParcelable("alarm");
        timeSlot = getArguments().getString("time_slot");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_medicine_timepicker, container, false);
        timePicker = (TimePicker) view.findViewById(R.id.tp_medicine);
        timePicker.setIs24HourView(true);

        breakfastCheckBox = (CheckBox) view.findViewById(R.id.cb_bf_med);
        lunchCheckBox = (CheckBox) view.findViewById(R.id.cb_lunch_med);
        dinnerCheckBox = (CheckBox) view.findViewById(R.id.cb_dinner_med);

        breakfastCheckBox.setOnCheckedChangeListener(this);
        lunchCheckBox.setOnCheckedChangeListener(this);
        dinnerCheckBox.setOnCheckedChangeListener(this);
        timePicker.setOnTimeChangedListener(this);

        view.findViewById(R.id.btn_no).setOnClickListener(this);
        view.findViewById(R.id.btn_yes).setOnClickListener(this);

        // The listeners are attached above, so any of these calls that changes a box's state also
        // sets selectedSlot, and the last such change decides it.
        breakfastCheckBox.setChecked(alarm.morningEnabled);
        lunchCheckBox.setChecked(alarm.afternoonEnabled);
        dinnerCheckBox.setChecked(alarm.eveningEnabled);

        // The labels carry the times: they are written with displayTimeFormat and read back with
        // parseTimeFormat on confirm, so the two formats must agree.
        breakfastCheckBox.setText(ApiKeys.displayTimeFormat.format(alarm.morningTime.getTime()));
        lunchCheckBox.setText(ApiKeys.displayTimeFormat.format(alarm.afternoonTime.getTime()));
        dinnerCheckBox.setText(ApiKeys.displayTimeFormat.format(alarm.eveningTime.getTime()));

        if (timeSlot != null) {
            switch (timeSlot) {
                case "breakfast":
                    // toggle flips the current state: with time_slot "lunch" and afternoonEnabled
                    // already true, the lunch box ends up unchecked and selectedSlot becomes -1.
                    breakfastCheckBox.toggle();
                    break;
                case "lunch":
                    lunchCheckBox.toggle();
                    break;
                case "dinner":
                    dinnerCheckBox.toggle();
                    break;
                default:
                    break;
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_yes:
                alarm.morningEnabled = breakfastCheckBox.isChecked();
                alarm.afternoonEnabled = lunchCheckBox.isChecked();
                alarm.eveningEnabled = dinnerCheckBox.isChecked();

                if (breakfastCheckBox.isChecked()) {
                    try {
                        Calendar alarmCalendar = Calendar.getInstance();
                        // The parsed Date replaces the whole Calendar, so the stored time holds
                        // only what the label's format encodes.
                        alarmCalendar.setTime(ApiKeys.parseTimeFormat.parse(breakfastCheckBox.getText().toString()));
                        alarm.morningTime = alarmCalendar;
                    } catch (Exception e) {
                        // A label that fails to parse disables that slot and keeps its earlier
                        // time.
                        alarm.morningEnabled = false;
                    }
                }

                if (lunchCheckBox.isChecked()) {
                    try {
                        Calendar alarmCalendar = Calendar.getInstance();
                        alarmCalendar.setTime(ApiKeys.parseTimeFormat.parse(lunchCheckBox.getText().toString()));
                        alarm.afternoonTime = alarmCalendar;
                    } catch (Exception e) {
                        alarm.afternoonEnabled = false;
                    }
                }

                if (dinnerCheckBox.isChecked()) {
                    try {
                        Calendar alarmCalendar = Calendar.getInstance();
                        alarmCalendar.setTime(ApiKeys.parseTimeFormat.parse(dinnerCheckBox.getText().toString()));
                        alarm.eveningTime = alarmCalendar;
                    } catch (Exception e) {
                        alarm.eveningEnabled = false;
                    }
                }

                // active follows the checkboxes, not the enabled flags set above.
                alarm.active = breakfastCheckBox.isChecked() || lunchCheckBox.isChecked() || dinnerCheckBox.isChecked();

                sendResult(Activity.RESULT_OK);
                getDialog().dismiss();
                break;
            case R.id.btn_no:
                // Only the enabled flags change; the times stay as they were, and the alarm still
                // goes back with RESULT_CANCELED.
                alarm.morningEnabled = false;
                alarm.afternoonEnabled = false;
                alarm.eveningEnabled = false;

                sendResult(Activity.RESULT_CANCELED);
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // With no slot selected, picker moves change no label.
        if (selectedSlot == -1) {
            return;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        switch (selectedSlot) {
            case breakfastSlot:
                // Hours accepted per slot: breakfast 0 to 11, lunch 12 to 19, dinner 20 to 23.
                // Example: with lunch selected, the picker at 21:30 leaves the lunch label
                // unchanged.
                if (hourOfDay >= 0 && hourOfDay < 12) {
                    breakfastCheckBox.setText(ApiKeys.displayTimeFormat.format(calendar.getTime()));
                }
                break;
            case lunchSlot:
                if (hourOfDay >= 12 && hourOfDay < 20) {
                    lunchCheckBox.setText(ApiKeys.displayTimeFormat.format(calendar.getTime()));
                }
                break;
            case dinnerSlot:
                if (hourOfDay >= 20 && hourOfDay <= 23) {
                    dinnerCheckBox.setText(ApiKeys.displayTimeFormat.format(calendar.getTime()));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Unchecking any box clears the selection even if another box stays checked: check
        // breakfast, then lunch, then uncheck breakfast, and the picker edits nothing.
        switch (compoundButton.getId()) {
            case R.id.cb_bf_med:
                if (checked) selectedSlot = breakfastSlot;
                else selectedSlot = -1;
                break;
            case R.id.cb_lunch_med:
                if (checked) selectedSlot = lunchSlot;
                else selectedSlot = -1;
                break;
            case R.id.cb_dinner_med:
                if (checked) selectedSlot = dinnerSlot;
                else selectedSlot = -1;
                break;
        }
    }

    private void sendResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("alarm", alarm);
        // The caller must have set a target fragment; its onActivityResult is called directly with
        // the target request code.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
