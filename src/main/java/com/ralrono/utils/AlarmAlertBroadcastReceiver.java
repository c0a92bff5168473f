/*
 * Turns the alarm broadcast into two steps, and their order matters. The reschedule broadcast goes
 * out before the alert screen opens, so the next reminder is queued without waiting on that
 * screen.
 */
package com.ralrono.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrono.healthassist.ReminderAlertActivity;

/**
 * Fires a reminder. Alarm.scheduleAlarm and the snooze of ReminderAlertActivity send it the int
 * extra "alarm_id". It has the next alarm scheduled, then opens ReminderAlertActivity for this one.
 */
public class AlarmAlertBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AlarmServiceBroadcastReciever.class);
        // Explicit broadcast with a null permission, so the receiver needs no permission to get
        // it.
        context.sendBroadcast(serviceIntent, null);

        // A missing extra reads as 0.
        int alarmId = intent.getIntExtra("alarm_id", 0);
        Intent alertIntent = new Intent(context, ReminderAlertActivity.class);
        alertIntent.putExtra("alarm_id", alarmId);
        // Needed because a receiver's context is not an activity, and an activity started from
        // such a context must be given a new task.
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alertIntent);
    }
}
