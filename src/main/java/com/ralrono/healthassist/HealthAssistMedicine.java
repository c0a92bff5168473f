/*
 * Shows the medicine reminders and takes alarms back from other screens through onActivityResult.
 * On a first visit, while the "health_medicine_assist" preference is unset, a non-cancelable
 * dialog stores one inactive 07:00 "Medicine" alarm and sets the flag. Otherwise loadRunnable
 * reads the "medicine" alarms on a worker thread, sorts them by title and posts them to the
 * adapter. Request code 124 inserts a returned alarm and 125 writes one back with updateAlarm;
 * both end in refreshList, which also broadcasts to AlarmServiceBroadcastReciever.
 */
package com.ralrono.healthassist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.bean.Alarm;
import com.ralrono.database.AlarmDbHelper;
import com.ralrono.healthassist.alarms.AlarmAdapter;
import com.ralrono.utils.AlarmServiceBroadcastReciever;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class HealthAssistMedicine extends Fragment {

    private final String tagName = getClass().getSimpleName();

    protected Activity activity;
    protected RecyclerView recyclerView;
    protected TextView emptyMessage;
    /**
     * This first instance is the one given to the adapter; loadRunnable swaps in a new list, which
     * reaches the adapter through setAlarms.
     */
    protected ArrayList<Alarm> alarms = new ArrayList<>();
    protected AlarmAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_recyclerview, container, false);

        activity = getActivity();

        emptyMessage = (TextView) v.findViewById(R.id.tv_msg);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Keep the list from taking focus
        recyclerView.setFocusable(false);

        adapter = new AlarmAdapter(getActivity(), alarms, this);
        recyclerView.setAdapter(adapter);

        emptyMessage.setText("No Reminder");

        // Until the flag is set, the setup dialog is shown instead of loading; its OK handler
        // starts loadRunnable.
        if (!AppPreferences.from(getActivity()).getBoolean("health_medicine_assist")) {
            showMedicineDialog();
        } else {
            new Thread(loadRunnable).start();
        }

        return v;
    }

    /**
     * Runs on a worker thread: the database read and sort happen there, and only the view updates
     * are posted to the UI thread, skipped when the activity is null or finishing.
     */
    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {

            AlarmDbHelper.initialize(activity);
            alarms = AlarmDbHelper.getAlarms("medicine");
            AlarmDbHelper.release();

            // Orders by title ignoring case, unlike the time order the food list uses; the insert
            // path in onActivityResult keeps the same order.
            Collections.sort(alarms, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareAlarms((Alarm) lhs, (Alarm) rhs);
                }

                /**
                 * Compare alarm texts
                 */
                public int compareAlarms(Alarm alarm1, Alarm alarm2) {
                    return alarm1.title.compareToIgnoreCase(alarm2.title);
                }

            });

            if (activity != null && !activity.isFinishing()) {
                //Update list view on the UI
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (alarms.size() > 0) {
                            emptyMessage.setVisibility(View.GONE);
                        } else {

                            emptyMessage.setVisibility(View.VISIBLE);
                        }

                        refreshList();
                    }
                });
            }

        }
    };


    public void showMedicineDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyCustDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_medicine);
        dialog.setCancelable(false);
        TextView ok_btn = (TextView) dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The default is stored inactive and typed "medicine", the same string
                // loadRunnable passes to getAlarms.
                Alarm alarm = new Alarm();
                AlarmDbHelper.initialize(getActivity());

                alarm.active = false;

                alarm.title = "Medicine";
                // Today's date at 07:00:00, from Calendar.getInstance with the time fields
                // overwritten.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 7);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                alarm.alarmTime = calendar;
                alarm.type = "medicine";
                AlarmDbHelper.insertAlarm((alarm));
                AppPreferences.from(getActivity()).putBoolean("health_medicine_assist", Boolean.valueOf(true));
                new Thread(loadRunnable).start();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    protected void sendAlarmBroadcast() {
        Intent service = new Intent(activity, AlarmServiceBroadcastReciever.class);
        activity.sendBroadcast(service, null);
    }


    protected void refreshList() {

        adapter.setAlarms(alarms);
        adapter.notifyDataSetChanged();

        sendAlarmBroadcast();
    }


    /**
     * Receives results from dialogs that target this fragment: 124 carries a new alarm and 125 one
     * to write back, and other codes go to the superclass. Only RESULT_OK is acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // 124: new alarm from DialogHealthMedicineTime
            case 124:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        try {

                            // The alarm comes back as a Parcelable extra under "alarm"; a missing
                            // intent or extra ends in the catch, which only logs.
                            Alarm newAlarm = data.getParcelableExtra("alarm");

                            AlarmDbHelper.initialize(getActivity());
                            // The database id is copied onto the alarm before it joins the list.
                            newAlarm.alarmId = (int) AlarmDbHelper.insertAlarm(newAlarm);

                            alarms.add(newAlarm);
                            Collections.sort(alarms, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareAlarms((Alarm) lhs, (Alarm) rhs);
                                }

                                public int compareAlarms(Alarm alarm1, Alarm alarm2) {
                                    return alarm1.title.compareToIgnoreCase(alarm2.title);
                                }
                            });
                            refreshList();
                            emptyMessage.setVisibility(View.GONE);

                        } catch (Exception e) {
                            Logger.log(tagName, "" + e.getMessage());
                        } finally {
                            // release runs whether or not the insert and refresh succeeded.
                            AlarmDbHelper.release();
                        }
                        break;
                }
                break;

            case 125:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        try {
                            Alarm deletedAlarm = data.getParcelableExtra("alarm");
                            // With reschedule false deleteAlarm does not broadcast; refreshList
                            // right after sends the broadcast instead.
                            deleteAlarm(deletedAlarm, false);
                            refreshList();

                        } catch (Exception e) {
                            Logger.log(tagName, "" + e.getMessage());
                        }
                        break;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Writes the given alarm back through updateAlarm, then broadcasts only when reschedule is
     * true.
     */
    private void deleteAlarm(Alarm alarm, boolean reschedule) {

        AlarmDbHelper.initialize(activity);
        AlarmDbHelper.updateAlarm(alarm);
        AlarmDbHelper.release();

        if (reschedule) {
            sendAlarmBroadcast();
        }
    }
}
