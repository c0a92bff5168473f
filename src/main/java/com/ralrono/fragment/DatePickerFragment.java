/*
 * A date-picker dialog fragment whose start date and allowed range come from the Bundle given to
 * setArguments. The caller sets the listener with setOnDateSetListener and the range with
 * setArguments before the dialog is created. The minimum date is moved to the start of its day and
 * the maximum to the end of its day, so both end days can be picked.
 */
package com.ralrono.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.ralrono.utils.AppUtils2;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private int year, month, day;
    private String maxDate, minDate;

    /**
     * Passed straight to DatePickerDialog and called when the user confirms a date.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener;

    public DatePickerFragment() {
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        year = args.getInt("year");
        // DatePickerDialog expects a zero-based month, where 0 is January.
        month = args.getInt("month");
        day = args.getInt("day");
        maxDate = args.getString("maxDate");
        minDate = args.getString("minDate");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
        DatePicker datePicker = dialog.getDatePicker();

        Calendar mindate = Calendar.getInstance();
        mindate.setTime(AppUtils2.toCalendar(minDate).getTime());
        // Sets 00:00:00.000 so the minimum day itself stays selectable.
        mindate.set(Calendar.HOUR_OF_DAY, mindate.getMinimum(Calendar.HOUR_OF_DAY));
        mindate.set(Calendar.MINUTE, mindate.getMinimum(Calendar.MINUTE));
        mindate.set(Calendar.SECOND, mindate.getMinimum(Calendar.SECOND));
        mindate.set(Calendar.MILLISECOND, mindate.getMinimum(Calendar.MILLISECOND));
        datePicker.setMinDate(mindate.getTimeInMillis());

        Calendar maxdate = Calendar.getInstance();
        maxdate.setTime(AppUtils2.toCalendar(maxDate).getTime());
        // Sets 23:59:59.999, the highest value of each field, so the whole last day is included in
        // the range.
        maxdate.set(Calendar.HOUR_OF_DAY, maxdate.getMaximum(Calendar.HOUR_OF_DAY));
        maxdate.set(Calendar.MINUTE, maxdate.getMaximum(Calendar.MINUTE));
        maxdate.set(Calendar.SECOND, maxdate.getMaximum(Calendar.SECOND));
        maxdate.set(Calendar.MILLISECOND, maxdate.getMaximum(Calendar.MILLISECOND));
        datePicker.setMaxDate(maxdate.getTimeInMillis());

        return dialog;
    }
}
