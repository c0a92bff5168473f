/*
 * Shows the user's water reminders in a list and keeps that list in step with the alarm database.
 * On creation, a preference flag chooses between two paths: a blocking popup that inserts a
 * default inactive "Water" alarm at 07:00 and clears the flag, or loading the list straight away.
 * Loading runs refreshTask on a worker thread, which reads and sorts the "water" alarms and then
 * posts back to the UI thread. There it sets the empty message, hands the list to the adapter and
 * broadcasts to AlarmServiceBroadcastReciever. Edits return through onActivityResult with request
 * code 123, which saves the alarm and may then ask for an end time.
 */
package com.ralrono.healthassist;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralrono.R;
import com.ralrono.bean.Alarm;
import com.ralrono.database.AlarmDbHelper;
import com.ralrono.healthassist.alarms.AlarmAdapter;
import com.ralrono.utils.AlarmServiceBroadcastReciever;
import com.ralrono.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class HealthAssistWater extends Fragment {

    protected Activity activity;
    private final String tag = this.getClass().getName();
    /**
     * Written by refreshTask on a worker thread and read on the UI thread; refreshTask replaces
     * the reference rather than filling this list.
     */
    protected ArrayList<Alarm> alarms = new ArrayList<Alarm>();
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected AlarmAdapter adapter;
    /**
     * Spinner overlay, shown while refreshTask reads the database; the show and hide helpers
     * ignore it while it is null.
     */
    private RelativeLayout progressLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_recyclerview, container, false);
        activity = getActivity();
        progressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
        emptyView = (TextView) v.findViewById(R.id.tv_msg);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFocusable(false);
        // The adapter starts with the initial empty list; refreshTask later assigns a new list to
        // alarms, so refreshList must pass it in with setAlarms.
        adapter = new AlarmAdapter(getActivity(), alarms, this);
        recyclerView.setAdapter(adapter);
        emptyView.setText("No Reminder");
        // First visit: offer to create the default water reminder
        if(AppPreferences.getInstance(getActivity()).getBoolean("health_water_assist", true)){
            // The popup's OK button inserts the default alarm and starts the refresh itself, so no
            // load is started here on this path.
            showWaterPopup();
        }else {
            // Reads the database off the UI thread; the results come back through runOnUiThread
            // inside refreshTask.
            new Thread(refreshTask).start();
        }
        return v;
    }

    public void showWaterPopup() {
        Dialog dialog = new Dialog(getActivity(), R.style.MyCustDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_water);
        // With no cancel path, OK is the only way out, so dismissing always creates the default
        // alarm and clears the flag.
        dialog.setCancelable(false);
        TextView nameTV = (TextView) dialog.findViewById(R.id.ok_btn);
        nameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alarm alarm = new Alarm();
                AlarmDbHelper.initialize(getActivity());
                // Inserted inactive, so it appears in the list but does not ring until the user
                // turns it on.
                alarm.active = false;
                alarm.title = "Water";
                Calendar cal = Calendar.getInstance();
                // Today's date at 07:00:00; only the time of day is set, the date stays the
                // current one.
                cal.set(Calendar.HOUR_OF_DAY, 7);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                alarm.alarmTime = cal;
                alarm.type = "water";
                AlarmDbHelper.insertAlarm(alarm);
                // Clearing the flag means the popup appears only until OK has been pressed once.
                AppPreferences.getInstance(getActivity()).putBoolean("health_water_assist", false);
                // Reloads the list so the newly inserted alarm shows up.
                new Thread(refreshTask).start();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Explicit broadcast with no receiver permission, sent after each list refresh and each save
     * with broadcast set, so the receiver learns of every change.
     */
    protected void sendAlarmBroadcast() {
        Intent alarm = new Intent(activity, AlarmServiceBroadcastReciever.class);
        activity.sendBroadcast(alarm, null);
    }

    /**
     * Loader: spinner on, database read, sort, then a UI update; each UI step is skipped if the
     * activity is gone or finishing.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (activity != null && !activity.isFinishing()) activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showProgress();
                    }
                });

                // Each database use is wrapped in initialize and release around a single call.
                AlarmDbHelper.initialize(activity);
                alarms = AlarmDbHelper.getAlarms("water");
                AlarmDbHelper.release();

                // Orders by the text formatAlarmTime(true) returns, compared ignoring case, so it
                // matches clock order only as far as that text sorts like the time it shows.
                Collections.sort(alarms, new Comparator() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareAlarms((Alarm) o1, (Alarm) o2);
                    }

                    ;

                    public int compareAlarms(Alarm alarm1, Alarm alarm2) {
                        return (alarm1.formatAlarmTime(true).compareToIgnoreCase(alarm2.formatAlarmTime(true)));
                    }
                });

                if (activity != null && !activity.isFinishing()) activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The "No Reminder" message is visible only when the loaded list is
                            // empty.
                            if (alarms.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // refreshList also sends the alarm broadcast, so every completed load
                            // notifies the receiver.
                            refreshList();
                            hideProgress();
                        } catch (Exception e) {
                            hideProgress();
                        }
                    }
                });
            } catch (Exception e) {
                hideProgress();
            }
        }
    };


    /**
     * Must run on the UI thread because it updates the adapter; it reuses whatever list
     * refreshTask last assigned.
     */
    protected void refreshList() {
        adapter.setAlarms(alarms);
        adapter.notifyDataSetChanged();
        sendAlarmBroadcast();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case 123: {
                if (resultCode == Activity.RESULT_OK) {
                    final Alarm alarm = (Alarm) data.getParcelableExtra("alarm");
                    // The edited alarm is saved and broadcast before any end time is asked for, so
                    // the edit is stored even if the end-time step is abandoned.
                    saveAlarm(alarm, true);
                    refreshList();
                    if (alarm.hasEndTime) {
                        TimePickerDialog mTimePicker;
                        mTimePicker =
                                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                        // Both calendars use today's date, so the check compares
                                        // time of day only: with an alarm at 07:00, picking 21:00
                                        // sets the end time, while picking 06:30 clears hasEndTime
                                        // and shows the toast.
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(cal.HOUR_OF_DAY, selectedHour);
                                        cal.set(cal.MINUTE, selectedMinute);
                                        cal.set(cal.SECOND, 0);
                                        Calendar comp = Calendar.getInstance();
                                        comp.set(cal.HOUR_OF_DAY, alarm.alarmTime.get(cal.HOUR_OF_DAY));
                                        comp.set(cal.MINUTE, alarm.alarmTime.get(cal.MINUTE));
                                        comp.set(cal.SECOND, 0);
                                        if (cal.after(comp)) {
                                            alarm.endTime = cal;
                                            // Re-sorts the in-memory list with the same key
                                            // refreshTask uses.
                                            Collections
                                                    .sort(alarms,
                                                            new Comparator() {

                                                                @Override
                                                                public int compare(Object o1, Object o2) {
                                                                    return compareAlarms((Alarm) o1, (Alarm) o2);
                                                                }

                                                                ;

                                                                public int compareAlarms(Alarm alarm1, Alarm alarm2) {
                                                                    String temp;
                                                                    temp = alarm1.formatAlarmTime(true);
                                                                    return (temp.compareToIgnoreCase(alarm2.formatAlarmTime(true)));
                                                                }
                                                            });
                                        } else {
                                            alarm.hasEndTime = false;
                                            Toast.makeText(getActivity(), "End time must be after alarm time",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs on both paths, so either the new end time or the
                                        // cleared hasEndTime flag is saved.
                                        saveAlarm(alarm, true);
                                        refreshList();
                                    }
                                }, alarm.nextOccurrence().get(Calendar.HOUR_OF_DAY), alarm.nextOccurrence()
                                        .get(Calendar.MINUTE), true) {
                                    @Override
                                    public void onTimeChanged(TimePicker timePicker, int hours, int minute) {
                                        super.onTimeChanged(timePicker, hours, minute);
                                    }
                                };
                        mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // On cancel, the end time is dropped and the alarm is saved
                                // without one.
                                alarm.hasEndTime = false;
                                saveAlarm(alarm, true);
                                refreshList();
                            }
                        });
                        mTimePicker.setTitle("");
                        mTimePicker.setCancelable(false);
                        mTimePicker.show();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Even a cancelled edit refreshes the list, which sends the broadcast again.
                    refreshList();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Writes the whole alarm row; broadcast decides whether the receiver is told of the change.
     */
    private void saveAlarm(Alarm alarm, boolean broadcast) {
        AlarmDbHelper.initialize(activity);
        AlarmDbHelper.updateAlarm(alarm);
        AlarmDbHelper.release();
        if (broadcast) sendAlarmBroadcast();
    }

    private void showProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }
}
