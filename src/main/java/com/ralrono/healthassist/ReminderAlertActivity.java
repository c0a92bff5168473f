/*
 * Full-screen alert shown when a reminder fires. It reads the alarm named by the "alarm_id" extra,
 * then picks a layout and message by type ("water", "medicine" or any other), decides whether to
 * ring, and may mark an alarm without repeat days inactive in the database. Sound and vibration
 * start in startAlarm unless the call listener has reported a call, and stopAlarm ends them on any
 * button press, on an incoming ring or on destroy. The remove flag starts true and is cleared only
 * on paths that keep the alert open, so the activity finishes at once when there are no extras,
 * the alarm is not found, an error occurs or the ring check fails.
 */
package com.ralrono.healthassist;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.bean.Alarm;
import com.ralrono.database.AlarmDbHelper;
import com.ralrono.splashscreen.view.MainActivity;
import com.ralrono.utils.AlarmAlertBroadcastReceiver;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.Calendar;

public class ReminderAlertActivity extends Activity implements View.OnClickListener {

    private final String tag = this.getClass().getName();
    private Alarm alarm;
    /**
     * Sets the window in which an inactive alarm still rings; the snooze button uses 600000 ms,
     * which is also ten minutes.
     */
    private final int snoozeMinutes = 10;
    private Ringtone ringtone = null;
    private Vibrator vibrator;
    /**
     * Set by the phone-state listener; startAlarm is skipped while it is true.
     */
    private boolean inCall;
    /**
     * True after onResume and reset by startAlarm; while it is true the back button is ignored.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean remove = true;
        super.onCreate(savedInstanceState);
        try {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                // Lets the alert show over the lock screen, dismiss the keyguard, turn the screen
                // on and keep it on.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams
                        .FLAG_SHOW_WHEN_LOCKED);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                int alarmId = extras.getInt("alarm_id");
                AlarmDbHelper.initialize(this);
                alarm = new Alarm();
                alarm.alarmId = alarmId;
                // The lookup is by id alone; a null result leaves remove true, so the activity
                // closes.
                alarm = AlarmDbHelper.readAlarm(alarm);
                if (alarm != null) {
                    // Java matches the "water" and "medicine" cases even though default is written
                    // first; every other type uses the default branch.
                    switch (alarm.type) {
                        default: {
                            try {
                                setContentView(R.layout.activity_alert);
                                findViewById(R.id.tv_willeat).setOnClickListener(this);
                                findViewById(R.id.tv_reminder_later).setOnClickListener(this);
                                findViewById(R.id.tv_cancel).setOnClickListener(this);
                                findViewById(R.id.tv_disable_alarm).setOnClickListener(this);
                                TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
                                listenForCalls();
                                Calendar originalTime = alarm.alarmTime;
                                // Reads the alarm again and adds the clock time to the message
                                // only when the re-read alarmTime is earlier than the one from the
                                // first read.
                                alarm = AlarmDbHelper.readAlarm(alarm);
                                if (alarm.alarmTime.before(originalTime))
                                    tv_msg.setText("It’s " + alarm.formatAlarmTime(true) + ". Time for your " + alarm.title + "!");
                                else tv_msg.setText("Time for your " + alarm.title + "!");

                                // Only ring if the alarm is active or its time lies within the snooze window
                                Calendar snoozetime = Calendar.getInstance();
                                // Example: at 08:15 the cutoff is 08:05, so an alarm set for 08:00
                                // today qualifies even if inactive, while one set for 08:10 does
                                // not.
                                snoozetime.add(Calendar.MINUTE, -snoozeMinutes);
                                Calendar now = Calendar.getInstance();
                                now.set(Calendar.HOUR_OF_DAY, alarm.alarmTime.get(Calendar.HOUR_OF_DAY));
                                now.set(Calendar.MINUTE, alarm.alarmTime.get(Calendar.MINUTE));
                                now.set(Calendar.SECOND, alarm.alarmTime.get(Calendar.SECOND));
                                if (alarm.active || now.compareTo(snoozetime) <= 0) {
                                    if (!inCall) {
                                        startAlarm();
                                    }
                                    // An alarm with no repeat days is switched off after ringing;
                                    // this branch saves the full row, while the others save only
                                    // the active flag.
                                    if (alarm.days.length == 0) {
                                        alarm.active = false;
                                        AlarmDbHelper.updateAlarm(alarm);
                                    }
                                    // Keeps the alert on screen; if the ring check fails, remove
                                    // stays true and the activity finishes.
                                    remove = false;
                                }
                            } catch (Exception e) {
                                Logger.error(tag, "error in creating food alarm", e);
                            }
                            break;
                        }
                        case "water": {
                            try {
                                setContentView(R.layout.activity_alert_water);
                                findViewById(R.id.tv_thankyou).setOnClickListener(this);
                                findViewById(R.id.tv_disable_alarm).setOnClickListener(this);
                                TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
                                listenForCalls();
                                tv_msg.setText("Drink up!\nHave a glass of water\nnow.");
                                // Water alerts ring only while active; there is no snooze-window
                                // check, so an inactive one closes at once.
                                if (alarm.active) {
                                    if (!inCall) {
                                        startAlarm();
                                    }
                                    if (alarm.days.length == 0) {
                                        // A one-off interval alarm stops once its next firing passes the end time or the end of the day
                                        int intervalHours = alarm.intervalHours;
                                        // Example at 21:30 with a two-hour interval: the next
                                        // firing is 23:30, so an end time of 22:00 turns the alarm
                                        // off; with no end time it stays on because 23:30 is
                                        // before 23:59:59. A three-hour interval reaches 00:30 the
                                        // next day and also turns it off.
                                        if (intervalHours > 0) {
                                            Calendar newFireTime = Calendar.getInstance();
                                            newFireTime.add(Calendar.HOUR_OF_DAY, intervalHours);
                                            if (alarm.hasEndTime && newFireTime.after(alarm.endTime)) {
                                                alarm.active = false;
                                            } else {
                                                Calendar endTime = Calendar.getInstance();
                                                endTime.set(Calendar.HOUR_OF_DAY, 23);
                                                endTime.set(Calendar.MINUTE, 59);
                                                endTime.set(Calendar.SECOND, 59);
                                                if (newFireTime.after(endTime)) alarm.active = false;
                                            }
                                        } else {
                                            // Zero or a negative interval makes the alarm a single
                                            // shot, so it is turned off after this firing.
                                            alarm.active = false;
                                        }
                                        // Only the active flag is written, and only when it has
                                        // just been turned off.
                                        if (!alarm.active) {
                                            AlarmDbHelper.updateActive(alarm);
                                        }
                                    }
                                    remove = false;
                                }
                            } catch (Exception e) {
                                Logger.error(tag, "error in creating water alarm", e);
                            }
                            break;
                        }
                        case "medicine":
                            try {
                                setContentView(R.layout.activity_alert);
                                TextView willeat = (TextView) findViewById(R.id.tv_willeat);
                                willeat.setText("I will have it now");
                                willeat.setOnClickListener(this);
                                findViewById(R.id.tv_reminder_later).setOnClickListener(this);
                                TextView cancel = (TextView) findViewById(R.id.tv_cancel);
                                cancel.setText("I have already taken");
                                cancel.setOnClickListener(this);
                                findViewById(R.id.tv_disable_alarm).setOnClickListener(this);
                                TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
                                listenForCalls();
                                Calendar snoozetime = Calendar.getInstance();
                                snoozetime.add(Calendar.MINUTE, -snoozeMinutes);
                                Calendar now = Calendar.getInstance();
                                // The current hour picks the dose slot: 0 to 11 is morning, 12 to
                                // 19 afternoon, 20 to 23 evening; each slot applies the same
                                // snooze-window rule to its own time.
                                int hours = now.get(Calendar.HOUR_OF_DAY);
                                if (hours >= 0 && hours < 12) {
                                    tv_msg.setText(getString(R.string.msg_medicine_alarm_alert).replaceAll("@name", alarm.title));
                                    now = Calendar.getInstance();
                                    now.set(Calendar.HOUR_OF_DAY, alarm.morningTime.get(Calendar.HOUR_OF_DAY));
                                    now.set(Calendar.MINUTE, alarm.morningTime.get(Calendar.MINUTE));
                                    now.set(Calendar.SECOND, alarm.morningTime.get(Calendar.SECOND));
                                    if (alarm.active || now.compareTo(snoozetime) <= 0) {
                                        if (!inCall) {
                                            startAlarm();
                                        }
                                        // An alarm with no repeat days is turned off only after
                                        // the last enabled dose of the day, so the morning dose
                                        // keeps it active while an afternoon or evening dose is
                                        // enabled.
                                        if (alarm.days.length == 0 && !alarm.afternoonEnabled && !alarm.eveningEnabled) {
                                            alarm.active = false;
                                            AlarmDbHelper.updateActive(alarm);
                                        }
                                        remove = false;
                                    }
                                } else if (hours >= 12 && hours < 20) {
                                    tv_msg.setText(getString(R.string.msg_medicine_alarm_alert).replaceAll("@name", alarm.title));
                                    now = Calendar.getInstance();
                                    now.set(Calendar.HOUR_OF_DAY, alarm.afternoonTime.get(Calendar.HOUR_OF_DAY));
                                    now.set(Calendar.MINUTE, alarm.afternoonTime.get(Calendar.MINUTE));
                                    now.set(Calendar.SECOND, alarm.afternoonTime.get(Calendar.SECOND));
                                    if (alarm.active || now.compareTo(snoozetime) <= 0) {
                                        if (!inCall) {
                                            startAlarm();
                                        }
                                        // After the afternoon dose, the alarm is turned off only
                                        // if no evening dose follows.
                                        if (alarm.days.length == 0 && !alarm.eveningEnabled) {
                                            alarm.active = false;
                                            AlarmDbHelper.updateActive(alarm);
                                        }
                                        remove = false;
                                    }

                                } else {
                                    if (alarm.eveningEnabled) {
                                        tv_msg.setText(getString(R.string.msg_medicine_alarm_alert).replaceAll("@name", alarm.title));
                                        now = Calendar.getInstance();
                                        now.set(Calendar.HOUR_OF_DAY, alarm.eveningTime.get(Calendar.HOUR_OF_DAY));
                                        now.set(Calendar.MINUTE, alarm.eveningTime.get(Calendar.MINUTE));
                                        now.set(Calendar.SECOND, alarm.eveningTime.get(Calendar.SECOND));
                                        if (alarm.active || now.compareTo(snoozetime) <= 0) {
                                            if (!inCall) {
                                                startAlarm();
                                            }
                                            if (alarm.days.length == 0) {
                                                alarm.active = false;
                                                AlarmDbHelper.updateActive(alarm);
                                            }
                                            remove = false;
                                        }
                                    } else {
                                        // If the evening dose is disabled, this path shows the
                                        // message without ringing, but it still keeps the screen
                                        // open and turns off an alarm with no repeat days.
                                        tv_msg.setText(getString(R.string.msg_medicine_alarm_alert).replaceAll("@name", alarm.title));
                                        if (alarm.days.length == 0) {
                                            alarm.active = false;
                                            AlarmDbHelper.updateActive(alarm);
                                        }
                                        remove = false;
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error(tag, "error in creating medicine alarm", e);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(tag, "error in onCreate:", e);
            remove = true;
        } finally {
            // Runs on every path, including after exceptions, so the helper opened above is always
            // released.
            AlarmDbHelper.release();
        }
        if (remove) finish();
    }

    /**
     * Registers a call-state listener: ringing stops the sound and marks a call, off-hook marks a
     * call, idle clears the mark. inCall only reflects states the listener has reported so far.
     */
    private void listenForCalls() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener callStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING: {
                        Logger.debug(tag, "Incoming call: " + incomingNumber);
                        inCall = true;
                        stopAlarm();
                        break;
                    }
                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                        inCall = true;
                        break;
                    }
                    case TelephonyManager.CALL_STATE_IDLE: {
                        inCall = false;
                        break;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    private void startAlarm() {
        // An empty ringtone string skips both sound and vibration.
        if (!alarm.ringtone.equalsIgnoreCase("")) {
            if (alarm.vibrate) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Android reads the pattern as alternating off and on times in ms: wait 100,
                // vibrate 300, pause 200, vibrate 300; -1 means the pattern plays once.
                long[] pattern = {100, 300, 200, 300};
                vibrator.vibrate(pattern, -1);
            }
            try {
                ringtone = RingtoneManager.getRingtone(this, Uri.parse(alarm.ringtone));
                // API 21 and up tag the sound as alarm usage through AudioAttributes; older
                // versions route it to the alarm stream.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ringtone.setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build());
                } else {
                    ringtone.setStreamType(AudioManager.STREAM_ALARM);
                }
                ringtone.play();
            } catch (Exception e) {
                Logger.error(tag, String.valueOf(e.getMessage()), e);
                // If setup failed after playback began, the sound is stopped and the reference
                // cleared.
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                    ringtone = null;
                }
            }
        }
        resumed = false;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while resumed is true.
        if (resumed) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(tag, "onDestroy:");
        // Stops the sound and vibration so they do not outlive the screen, whatever path closed
        // it.
        stopAlarm();
        super.onDestroy();
    }

    private void stopAlarm() {
        Logger.debug(tag, "offMusicCalled:");
        // Vibration and ringtone are stopped in separate try blocks, so a failure in one still
        // lets the other stop; clearing ringtone makes a repeat call do nothing.
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e.getMessage()), e);
        }
        try {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
                ringtone = null;
            }
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button stops the alert first, and every path ends with finish below.
        stopAlarm();
        switch (v.getId()) {
            case R.id.tv_willeat: {
                try {
                    // Only food alarms do more than close the alert: they start MainActivity in a
                    // fresh task when AppUtils2 reports that the app is not running.
                    if (alarm.type.equalsIgnoreCase("food")) {
                        if (!AppUtils2.isAppRunning(this)) {
                            Intent appIntent = new Intent(ReminderAlertActivity.this, MainActivity.class);
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(appIntent);
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(tag, String.valueOf(ex.getMessage()), ex);
                }
                break;
            }
            case R.id.tv_cancel: {
                break;
            }
            case R.id.tv_disable_alarm: {
                try {
                    // Turns off a copy of the alarm and saves only its active flag.
                    Alarm alarmNew = new Alarm(alarm);
                    alarmNew.active = false;
                    AlarmDbHelper.initialize(this);
                    AlarmDbHelper.updateActive(alarmNew);
                } catch (Exception ex) {
                    Logger.error(tag, String.valueOf(ex.getMessage()), ex);
                } finally {
                    AlarmDbHelper.release();
                }
                break;
            }
            case R.id.tv_thankyou: {
                break;
            }
            case R.id.tv_reminder_later: {
                // Fire the alert again in ten minutes
                Intent newIntent = new Intent(this, AlarmAlertBroadcastReceiver.class);
                newIntent.putExtra("alarm_id", alarm.alarmId);
                // Using the alarm id as request code with FLAG_CANCEL_CURRENT replaces any earlier
                // snooze pending for the same alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarm.alarmId, newIntent, PendingIntent
                        .FLAG_CANCEL_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 600000 ms is ten minutes; on API 23 and up setAndAllowWhileIdle lets the
                    // alarm fire during Doze. This case then falls through to default, which only
                    // breaks.
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 600000, pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 600000, pendingIntent);
                }
            }
            default: {
                break;
            }
        }
        finish();
    }
}
