/*
 * Tests the reminder alert screen by inserting reminders straight into AlarmDbHelper, starting
 * ReminderAlertActivity with their alarm_id as a new task, and reading the stored row back
 * afterwards. It covers how ringing changes the stored active flag for repeating and one-off
 * reminders, when an inactive reminder still shows, and where the "will eat" button leads
 * depending on whether the home screen is up.
 */
package com.ralrono.healthassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.bean.Alarm;
import com.ralrono.database.AlarmDbHelper;
import com.ralrono.splashscreen.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The alert a reminder shows when it goes off (started as AlarmAlertBroadcastReceiver starts it). */
public class ReminderAlertActivityTest extends AppTest {

    @Test
    public void disableTurnsARepeatingReminderOffAndWillEatOpensTheAppOnlyWhenItIsClosed() throws Exception {
        // Day.values() marks every day, so this lunch reminder repeats.
        Alarm lunch = insert("Lunch", "food", true, "13:00", Alarm.Day.values());
        ReminderAlertActivity alert = show(lunch);
        assertEquals("Time for your Lunch!", ((TextView) alert.findViewById(R.id.tv_msg)).getText().toString());
        // A repeating reminder stays on after ringing until the user turns it off.
        assertTrue(read(lunch).active);
        alert.findViewById(R.id.tv_disable_alarm).performClick();
        assertTrue(alert.isFinishing());
        assertFalse(read(lunch).active);

        // Inactive, but rung within the last ten minutes (a snooze): it still shows.
        ReminderAlertActivity willEat = show(lunch);
        willEat.findViewById(R.id.tv_willeat).performClick();
        Intent app = shadowOf(willEat).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        // The app is restarted in a fresh task, clearing whatever task it had.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, app.getFlags());

        // With the home screen up, "will eat" just closes the alert over it.
        Robolectric.buildActivity(HomeActivity.class).setup();
        ReminderAlertActivity running = show(lunch);
        // Earlier starts are cleared, so only a start caused by this tap would be seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        running.findViewById(R.id.tv_willeat).performClick();
        assertNull(shadowOf(running).getNextStartedActivity());
        assertTrue(running.isFinishing());
    }

    @Test
    public void aOneOffReminderRingsOnceAndAnInactiveOneNotDueClosesAtOnce() throws Exception {
        Calendar now = Calendar.getInstance();
        // The label has no zero padding, e.g. "9:5" at 09:05, and setAlarmTime has to read it as
        // the current time.
        String nowLabel = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        // An empty day list makes the reminder one-off.
        Alarm water = insert("Water", "water", true, nowLabel, new Alarm.Day[0]);
        ReminderAlertActivity alert = show(water);
        assertFalse(alert.isFinishing());
        assertEquals("Drink up!\nHave a glass of water\nnow.", ((TextView) alert.findViewById(R.id.tv_msg)).getText().toString());
        // Showing the alert has already turned the one-off reminder off in the store.
        assertFalse(read(water).active);
        alert.findViewById(R.id.tv_thankyou).performClick();
        assertTrue(alert.isFinishing());

        // Off, and its time (now) is not in the ten minutes behind: nothing to ring.
        Alarm snacks = insert("Snacks", "food", false, nowLabel, new Alarm.Day[0]);
        assertTrue(show(snacks).isFinishing());
    }

    /**
     * Starts the alert with only the alarm id and NEW_TASK, as a start from outside an activity
     * needs.
     */
    private static ReminderAlertActivity show(Alarm alarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderAlertActivity.class);
        intent.putExtra("alarm_id", alarm.alarmId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(ReminderAlertActivity.class, intent).setup().get();
    }

    /**
     * Stores the reminder and keeps the id insertAlarm returns, cast to int, so show and read can
     * find it.
     */
    private static Alarm insert(String title, String type, boolean active, String time, Alarm.Day[] days) {
        Alarm alarm = new Alarm();
        alarm.title = title;
        alarm.type = type;
        alarm.active = active;
        alarm.days = days;
        alarm.setAlarmTime(time);
        AlarmDbHelper.initialize(RuntimeEnvironment.getApplication());
        alarm.alarmId = (int) AlarmDbHelper.insertAlarm(alarm);
        AlarmDbHelper.release();
        return alarm;
    }

    /**
     * A fresh Alarm carrying only the id is passed in, and the filled object that readAlarm
     * returns is used.
     */
    private static Alarm read(Alarm alarm) {
        Alarm copy = new Alarm();
        copy.alarmId = alarm.alarmId;
        AlarmDbHelper.initialize(RuntimeEnvironment.getApplication());
        copy = AlarmDbHelper.readAlarm(copy);
        AlarmDbHelper.release();
        return copy;
    }
}
