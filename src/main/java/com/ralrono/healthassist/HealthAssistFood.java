/*
 * Shows the food reminder list in a RecyclerView and lets the user add a reminder by picking a
 * time. On a first visit, while the "HealthAssistFood" preference is false, a non-cancelable
 * dialog stores four default meal reminders and sets the flag. Otherwise refreshRunnable loads the
 * "food" alarms on a worker thread, sorts them and posts them to the adapter on the UI thread.
 * Each database use is bracketed by AlarmDbHelper.initialize and release, and changes end with a
 * broadcast to AlarmServiceBroadcastReciever.
 */
package com.ralrono.healthassist;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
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

import com.ralrono.RalronoApp;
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

public class HealthAssistFood extends Fragment implements View.OnClickListener {

    private final String className = getClass().getName();
    protected Activity activity;
    protected AlarmAdapter adapter;
    /**
     * Working list that refreshRunnable replaces and the add path appends to; the adapter receives
     * it through setAlarms in refreshList.
     */
    protected ArrayList<Alarm> alarms = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected TextView emptyMessage;
    /**
     * Stays null until onCreateView looks it up, which is why showProgress and hideProgress check
     * it first.
     */
    private RelativeLayout progressLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_recyclerview, container, false);

        activity = getActivity();

        progressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);

        emptyMessage = (TextView) v.findViewById(R.id.tv_msg);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Keep the list from taking focus
        recyclerView.setFocusable(false);

        // The adapter starts on its own empty list, so stored alarms reach it only through
        // refreshList.
        adapter = new AlarmAdapter(getActivity(), new ArrayList<Alarm>(), this);
        recyclerView.setAdapter(adapter);

        emptyMessage.setText("No Reminder");

        // The flag defaults to false, so a first visit shows the setup dialog, whose OK handler
        // starts the same load; later visits load straight away.
        if (!AppPreferences.from(getActivity()).getBoolean("HealthAssistFood", Boolean.valueOf(false))) {
            showFoodDialog();
        } else {
            // Database reads run off the UI thread; refreshRunnable posts its view changes back to
            // it.
            new Thread(refreshRunnable).start();
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab: {


                // The new Alarm's nextOccurrence supplies the picker's starting hour and minute,
                // and its title becomes the dialog title.
                final Alarm alarm = new Alarm();

                // The last argument, false, opens the picker in 12-hour mode.
                TimePickerDialog picker =
                        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Starts from now so only the time of day changes: picking 7:30
                                // gives today's date at 07:30:00, with milliseconds left as they
                                // were.
                                Calendar calendar = Calendar.getInstance();

                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                calendar.set(Calendar.SECOND, 0);

                                alarm.alarmTime = calendar;

                                AlarmDbHelper.initialize(activity);
                                // The id returned by insertAlarm is narrowed to int and kept on
                                // the alarm so the list entry matches its row.
                                alarm.alarmId = (int) AlarmDbHelper.insertAlarm(alarm);
                                AlarmDbHelper.release();

                                // Tells the alarm service to pick up the new row.
                                sendAlarmBroadcast();

                                alarms.add(alarm);
                                // Orders by the text formatAlarmTime(true) returns, compared
                                // ignoring case, so the new alarm lands in place and indexOf below
                                // gives the scroll position.
                                Collections.sort(alarms, new Comparator() {
                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        return compareAlarms((Alarm) lhs, (Alarm) rhs);
                                    }

                                    /**
                                     * Compare formatted alarm times
                                     */
                                    public int compareAlarms(Alarm alarm1, Alarm alarm2) {
                                        return alarm1.formatAlarmTime(true)
                                                .compareToIgnoreCase(alarm2.formatAlarmTime(true));
                                    }
                                });
                                adapter.notifyDataSetChanged();

                                recyclerView.scrollToPosition(alarms.indexOf(alarm));

                                emptyMessage.setVisibility(View.GONE);

                                ((RalronoApp) getActivity().getApplication()).trackEvent("HealthAssist", "button", "Food reminder", "add reminder", 26L);


                            }
                        }, alarm.nextOccurrence().get(Calendar.HOUR_OF_DAY),
                                alarm.nextOccurrence().get(Calendar.MINUTE), false);

                picker.setTitle(alarm.title);
                picker.show();

                break;
            }
        }
    }

    /**
     * Sends an explicit broadcast to AlarmServiceBroadcastReciever with no receiver permission;
     * refreshList and the add path call it after each change.
     */
    protected void sendAlarmBroadcast() {
        Intent service = new Intent(activity, AlarmServiceBroadcastReciever.class);
        activity.sendBroadcast(service, null);
    }


    /**
     * Shows the progress layout, loads and sorts the "food" alarms, then on the UI thread toggles
     * the empty message and refreshes the list; any exception only hides the progress layout.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            try {

                // UI posts are skipped once the activity is null or finishing, since its views
                // would no longer be shown.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                        }
                    });
                }

                AlarmDbHelper.initialize(activity);
                // Replaces the field with a fresh list rather than adding to the old one.
                alarms = AlarmDbHelper.getAlarms("food");
                AlarmDbHelper.release();

                Collections.sort(alarms, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareAlarms((Alarm) lhs, (Alarm) rhs);
                    }

                    /** Compare formatted alarm times */
                    public int compareAlarms(Alarm alarm1, Alarm alarm2) {
                        return alarm1.formatAlarmTime(true)
                                .compareToIgnoreCase(alarm2.formatAlarmTime(true));
                    }
                });

                if (activity != null && !activity.isFinishing()) {
                    //Update list view on the UI
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // An empty result shows the "No Reminder" text set in
                                // onCreateView.
                                if (alarms.size() > 0) {
                                    emptyMessage.setVisibility(View.GONE);
                                } else {
                                    emptyMessage.setVisibility(View.VISIBLE);
                                }

                                refreshList();
                                hideProgress();

                            } catch (Exception e) {
                                hideProgress();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                hideProgress();
            }
        }
    };

    /**
     * Hands the current list to the adapter, redraws it and rebroadcasts so scheduling follows the
     * stored alarms.
     */
    protected void refreshList() {

        adapter.setAlarms(alarms);
        adapter.notifyDataSetChanged();

        sendAlarmBroadcast();
    }

    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the intro dialog; on OK the default meal reminders are stored
     */
    private void showFoodDialog() {
        // Cancel is disabled, so the only way out is OK, which seeds the rows and sets the flag.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyCustDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_food);
        dialog.setCancelable(false);
        TextView ok_btn = (TextView) dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // One Alarm and, below, one Calendar are reused: before each insertAlarm the title
                // and time are overwritten for the next meal, at 09:00, 13:00, 17:00 and 21:00 of
                // today's date.
                Alarm alarm = new Alarm();
                AlarmDbHelper.initialize(getActivity());

                // All four defaults are stored inactive.
                alarm.active = false;


                alarm.title = "Breakfast";
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                alarm.alarmTime = calendar;
                AlarmDbHelper.insertAlarm((alarm));

                alarm.title = "Lunch";
                calendar.set(Calendar.HOUR_OF_DAY, 13);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                alarm.alarmTime = calendar;
                AlarmDbHelper.insertAlarm((alarm));


                calendar.set(Calendar.HOUR_OF_DAY, 17);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                alarm.alarmTime = calendar;
                alarm.title = "Snacks";
                AlarmDbHelper.insertAlarm((alarm));

                calendar.set(Calendar.HOUR_OF_DAY, 21);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                alarm.alarmTime = calendar;
                alarm.title = "Dinner";
                AlarmDbHelper.insertAlarm((alarm));

                AlarmDbHelper.release();

                // Setting the flag makes later visits skip this dialog and load directly in
                // onCreateView.
                AppPreferences.from(getActivity()).putBoolean("HealthAssistFood", Boolean.valueOf(true));
                new Thread(refreshRunnable).start();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
