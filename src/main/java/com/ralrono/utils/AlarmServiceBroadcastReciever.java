/*
 * Keeps at most one reminder alarm pending. Each broadcast recomputes the next active alarm, then
 * either schedules it or clears the pending alert broadcast.
 */
package com.ralrono.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrono.bean.Alarm;

/**
 * Reschedules the reminders. The health screens, the alarm rows and AlarmAlertBroadcastReceiver
 * send it an explicit broadcast (no extras) after every change or fired alarm. It asks Alarm for
 * the next active alarm in AlarmDbHelper and schedules it through Alarm's own scheduling, which
 * keeps one pending broadcast to AlarmAlertBroadcastReceiver. With no active alarm left, that
 * pending broadcast is cancelled.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

    private final String tag = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when no alarm is active, which is the only case that cancels anything.
        Alarm alarm = Alarm.nextAlarm(context);
        if (alarm != null) {
            alarm.scheduleAlarm(context, alarm);
        } else {
            // Same component and request code as Alarm.scheduleAlarm, so this finds its
            // PendingIntent.
            Intent alertIntent = new Intent(context, AlarmAlertBroadcastReceiver.class);
            // With FLAG_NO_CREATE the lookup returns null instead of creating a PendingIntent when
            // none matches, so nothing is created just to be cancelled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alertIntent,
                    PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Removes the scheduled alarm. Cancelling the PendingIntent as well makes the next
                // FLAG_NO_CREATE lookup return null.
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
            Logger.debug(tag, "no active alarm to schedule");
        }
    }
}
