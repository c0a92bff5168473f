/*
 * Drives the Health Assist reminders end to end under Robolectric: opening them from the drawer,
 * the food, water and medicine tabs, their editing dialogs, and the alert that a fired alarm
 * starts. Each test acts through views and dialogs, then checks three places: the row texts, the
 * reminders stored through AlarmDbHelper, and the alarms the shadow AlarmManager holds. The tall
 * screen set by the Config qualifier lets every row of a list be laid out at once, which the text
 * lookups need because they only match shown views. Helpers at the end wait on the app, pick times
 * in the latest TimePickerDialog, work out the next occurrence of a clock time and find rows by
 * their shown text.
 */
package com.ralrono.healthassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.bean.Alarm;
import com.ralrono.database.AlarmDbHelper;
import com.ralrono.splashscreen.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Health reminders: the drawer's Health Assist, its food, water and medicine lists, and the alert. */
@Config(qualifiers = "w400dp-h1600dp")
public class HealthAssistTest extends AppTest {

    @Test
    public void drawerHealthAssistAddsAFoodReminderThatRingsAndSnoozes() throws Exception {
        // The splash stores the settings (drawer menu); the home screen lists them in its drawer.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash has to start its next screen before home is built, so whatever it set up is
        // in place when the drawer is read.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_layout))
                .openDrawer(android.support.v4.view.GravityCompat.START, false);
        RecyclerView drawer = home.findViewById(R.id.rv_left_drawer);
        waitUntil(() -> findText(drawer, "Health Assist") != null);
        View item = findText(drawer, "Health Assist");
        while (item.getId() != R.id.layoutMenu) item = (View) item.getParent();
        item.performClick();
        // This Intent is kept and used again below to open the screen a second time.
        Intent open = shadowOf(home).getNextStartedActivity();
        QuickView screen = Robolectric.buildActivity(QuickView.class, open).setup().get();

        screen.findViewById(R.id.tv_get_started).performClick();
        firstVisitOk();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The food list starts with four rows, breakfast and dinner among them.
        waitUntil(() -> list.getChildCount() == 4);
        assertNotNull(row(list, "BREAKFAST"));
        assertNotNull(row(list, "DINNER"));

        screen.findViewById(R.id.fab).performClick();
        // The add button opens a time picker; 11:45 gives a new row titled FOOD.
        pickTime(11, 45);
        waitUntil(() -> list.getChildCount() == 5);
        View added = row(list, "FOOD");
        assertEquals("11:45 AM", text(added, R.id.tv_time));
        ScheduledAlarm scheduled = nextAlarm();
        // nextAlarm insists on exactly one scheduled alarm, so the new reminder is the only active
        // one; it rings today at 11:45, or tomorrow if that time has passed.
        assertEquals(nextAt(11, 45), scheduled.getTriggerAtMs());

        // The alarm goes off: the alert shows over the app and "remind later" rings again in ten minutes.
        scheduled.operation.send();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReminderAlertActivity.class.getName(), alert.getComponent().getClassName());
        ReminderAlertActivity alertScreen = Robolectric.buildActivity(ReminderAlertActivity.class, alert).setup().get();
        assertEquals("Time for your Food!", text(alertScreen.getWindow().getDecorView(), R.id.tv_msg));
        // The time is taken before the tap, so the snooze is expected near before + 600000 ms (ten
        // minutes), within 5000 ms.
        long before = System.currentTimeMillis();
        alertScreen.findViewById(R.id.tv_reminder_later).performClick();
        assertTrue(alertScreen.isFinishing());
        ScheduledAlarm snooze = null;
        // Of the alarms within the tolerance, the last one in the list is taken as the snooze.
        for (ScheduledAlarm a : alarms()) if (Math.abs(a.getTriggerAtMs() - before - 600000) < 5000) snooze = a;
        assertNotNull(snooze);
        // The snooze must carry the same alarm_id as the alert that started it.
        assertEquals(alert.getIntExtra("alarm_id", -1),
                shadowOf(snooze.operation).getSavedIntent().getIntExtra("alarm_id", 0));

        // The intro is shown once: the next visit opens the reminders straight away.
        QuickView again = Robolectric.buildActivity(QuickView.class, open).setup().get();
        // The intro's button is absent because the intro has already been seen.
        assertNull(again.findViewById(R.id.tv_get_started));
        RecyclerView list2 = again.findViewById(R.id.recycler_view);
        waitUntil(() -> list2.getChildCount() == 5);
    }

    @Test
    public void foodRowEditsAreStoredAndTheNextAlarmFollowsThem() throws Exception {
        QuickView screen = openFoodReminders();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Right after opening, no food reminder is active, so nothing is scheduled.
        assertTrue(alarms().isEmpty());

        // Switching the inactive seed on schedules it.
        row(list, "DINNER").findViewById(R.id.alarm_switch).performClick();
        idle();
        assertTrue(stored("Dinner").active);
        // The dinner row is scheduled for 21:00, today or tomorrow.
        assertEquals(nextAt(21, 0), nextAlarm().getTriggerAtMs());

        // show_full expands the row so that its editing controls are shown and can be found.
        row(list, "DINNER").findViewById(R.id.show_full).performClick();
        idle();
        // An empty title is refused and the dialog stays; a real one renames the reminder.
        row(list, "DINNER").findViewById(R.id.tv_title).performClick();
        // The latest dialog is the title editor that the tap just opened.
        Dialog titleDialog = ShadowDialog.getLatestDialog();
        ((TextView) titleDialog.findViewById(R.id.edit_text)).setText("");
        titleDialog.findViewById(R.id.yes_btn).performClick();
        // After the empty title the dialog is still showing and the stored title is unchanged.
        assertTrue(titleDialog.isShowing());
        assertEquals("Dinner", stored("Dinner").title);
        ((TextView) titleDialog.findViewById(R.id.edit_text)).setText("Supper");
        titleDialog.findViewById(R.id.yes_btn).performClick();
        idle();
        assertFalse(titleDialog.isShowing());
        // Rows show titles in upper case while stored titles keep their case, hence SUPPER here
        // and "Supper" in stored().
        View supper = row(list, "SUPPER");

        supper.findViewById(R.id.tv_ringtone).performClick();
        AlertDialog tones = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first ringtone choice is Silent; picking it shows Silent on the row and stores an
        // empty ringtone.
        assertEquals("Silent", tones.getListView().getAdapter().getItem(0));
        shadowOf(tones.getListView()).performItemClick(0);
        idle();
        assertEquals("Silent", text(row(list, "SUPPER"), R.id.tv_ringtone));
        assertEquals("", stored("Supper").ringtone);

        row(list, "SUPPER").findViewById(R.id.cb_vibrate).performClick();
        idle();
        // Vibrate starts on, so one tap stores it off.
        assertFalse(stored("Supper").vibrate);

        row(list, "SUPPER").findViewById(R.id.cb_repeat).performClick();
        idle();
        // Turning repeat on selects every day; unchecking cb_day1 then drops Sunday, leaving
        // Monday to Saturday.
        assertEquals("Every Day", text(row(list, "SUPPER"), R.id.tv_days));
        row(list, "SUPPER").findViewById(R.id.cb_day1).performClick();
        idle();
        assertEquals("Mon,Tue,Wed,Thu,Fri,Sat", text(row(list, "SUPPER"), R.id.tv_days));
        assertFalse(Arrays.asList(stored("Supper").days).contains(Alarm.Day.SUNDAY));

        // A new time moves the alarm to the next weekday it repeats on.
        row(list, "SUPPER").findViewById(R.id.tv_time).performClick();
        pickTime(10, 30);
        idle();
        assertEquals("10:30 AM", text(row(list, "SUPPER"), R.id.tv_time));
        // Expected trigger: the next 10:30, moved one day on if that falls on Sunday, the day no
        // longer repeated. Example: on a Saturday at 11:00, nextAt gives Sunday 10:30, so Monday
        // 10:30 is expected.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(nextAt(10, 30));
        if (next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) next.add(Calendar.DATE, 1);
        assertEquals(next.getTimeInMillis(), nextAlarm().getTriggerAtMs());

        // Deleting the only active reminder, once confirmed, leaves nothing to ring.
        row(list, "SUPPER").findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(findText(list, "SUPPER"));
        assertNull(stored("Supper"));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void waterRemindsAtAnIntervalUntilAnEndTimeAfterItsStart() throws Exception {
        QuickView screen = openFoodReminders();
        // The water tab shows its own first-visit dialog, which must be accepted before its list
        // fills.
        screen.findViewById(R.id.tab2).performClick();
        firstVisitOk();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1 && findText(list, "WATER") != null);
        row(list, "WATER").findViewById(R.id.show_full).performClick();
        idle();

        // An end time before the start is refused: the interval stays, without an end.
        row(list, "WATER").findViewById(R.id.cb_remind).performClick();
        remind(R.id.cb_2hr);
        pickTime(6, 0);
        idle();
        assertEquals("End time must be after alarm time", ShadowToast.getTextOfLatestToast());
        Alarm water = stored("Water");
        // The interval is kept, but no end time is stored.
        assertEquals(2, water.intervalHours);
        assertFalse(water.hasEndTime);
        assertEquals("Remind me every 2 hours", text(row(list, "WATER"), R.id.cb_remind));
        assertEquals("07:00 AM", text(row(list, "WATER"), R.id.tv_time));

        // Unchecking remind clears the interval back to 0.
        row(list, "WATER").findViewById(R.id.cb_remind).performClick();
        idle();
        assertEquals(0, stored("Water").intervalHours);
        row(list, "WATER").findViewById(R.id.cb_remind).performClick();
        remind(R.id.cb_1hr);
        // 20:00 is after the 07:00 start, so the row shows the range and an end time is stored.
        pickTime(20, 0);
        idle();
        assertEquals("07:00 AM-08:00 PM", text(row(list, "WATER"), R.id.tv_time));
        water = stored("Water");
        assertEquals(1, water.intervalHours);
        assertTrue(water.hasEndTime);
    }

    @Test
    public void medicineTimesComeFromTheirDialog() throws Exception {
        QuickView screen = openFoodReminders();
        // The medicine tab also starts with a first-visit dialog and one row.
        screen.findViewById(R.id.tab3).performClick();
        firstVisitOk();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1);

        // Add: the lunch dose at 14:15; a time outside the lunch band is ignored.
        screen.findViewById(R.id.fab).performClick();
        idle();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.cb_lunch_med).performClick();
        TimePicker picker = add.findViewById(R.id.tp_medicine);
        // 09:00 lies outside the lunch band, so the checkbox keeps the 02:00 PM it showed before.
        picker.setHour(9);
        picker.setMinute(0);
        assertEquals("02:00 PM", text(add.getWindow().getDecorView(), R.id.cb_lunch_med));
        picker.setHour(14);
        picker.setMinute(15);
        assertEquals("02:15 PM", text(add.getWindow().getDecorView(), R.id.cb_lunch_med));
        add.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> list.getChildCount() == 2);
        List<Alarm> medicines = storedOfType("medicine");
        // The new medicine is expected second in the stored order, after the row already there.
        Alarm added = medicines.get(1);
        assertTrue(added.active);
        assertTrue(added.afternoonEnabled && !added.morningEnabled && !added.eveningEnabled);
        assertEquals("14:15", added.formatAfternoonTime(false));

        // Edit: the seed's dinner icon opens the dialog on the dinner dose.
        View seed = list.getChildAt(0);
        seed.findViewById(R.id.show_full).performClick();
        idle();
        // The row is fetched again after expanding it and waiting.
        list.getChildAt(0).findViewById(R.id.tv_dinner_med).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertNotSame(add, edit);
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_dinner_med)).isChecked());
        TimePicker editPicker = edit.findViewById(R.id.tp_medicine);
        // The picker passes 20:00 before settling on 21:30; only the final time is expected to be
        // stored and shown.
        editPicker.setHour(20);
        editPicker.setMinute(0);
        editPicker.setHour(21);
        editPicker.setMinute(30);
        edit.findViewById(R.id.btn_yes).performClick();
        idle();
        Alarm seedAlarm = storedOfType("medicine").get(0);
        assertTrue(seedAlarm.eveningEnabled);
        assertEquals("21:30", seedAlarm.formatEveningTime(false));
        assertEquals("09:30 PM", text(list.getChildAt(0), R.id.tv_dinner_med));
    }

    /** Opens Health Assist as the drawer does, through the intro and the food list's first-visit dialog. */
    private QuickView openFoodReminders() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickView.class);
        intent.putExtra("QuickView", 2);
        intent.putExtra("HeaderTitle", "Health Assist");
        intent.putExtra("url", "https://www.mealapp.example/health-assist");
        intent.putExtra("data", "https://www.mealapp.example/health-assist");
        QuickView screen = Robolectric.buildActivity(QuickView.class, intent).setup().get();
        screen.findViewById(R.id.tv_get_started).performClick();
        firstVisitOk();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 4);
        return screen;
    }

    /** The first visit to a list shows what it set up; OK stores it. */
    private static void firstVisitOk() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    }

    /**
     * Waits first so the interval dialog exists, then checks the given box and confirms; the wait
     * afterwards lets any next dialog, such as the end-time picker, open.
     */
    private void remind(int box) throws Exception {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(box).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        idle();
    }

    /**
     * The latest dialog must be a TimePickerDialog, otherwise the cast fails; the time is set and
     * accepted with the positive button.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A condition that holds at once, so waitUntil returns on its first check; whatever it runs
     * before that check is what lets pending work finish.
     */
    private static void idle() throws Exception {
        waitUntil(() -> true);
    }

    /**
     * The next moment the clock shows hour:minute:00.000. Example: at 12:00, nextAt(11, 45) is
     * today 11:45, which lies before now, so one day is added and tomorrow 11:45 is returned.
     */
    static long nextAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.before(Calendar.getInstance())) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    static List<ScheduledAlarm> alarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms();
    }

    /**
     * Fails the test unless exactly one alarm is scheduled, then returns it.
     */
    static ScheduledAlarm nextAlarm() {
        List<ScheduledAlarm> all = alarms();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Matches the title exactly and with case, returning the first match or null when none is
     * stored.
     */
    static Alarm stored(String title) {
        for (Alarm a : storedOfType("")) if (a.title.equals(title)) return a;
        return null;
    }

    /**
     * The helper is initialized and released around each read; the result is copied into a new
     * list before the release.
     */
    static List<Alarm> storedOfType(String type) {
        AlarmDbHelper.initialize(RuntimeEnvironment.getApplication());
        List<Alarm> all = new ArrayList<>(AlarmDbHelper.getAlarms(type));
        AlarmDbHelper.release();
        return all;
    }

    /**
     * Climbs from the matching text to the view that is a direct child of the list, that is the
     * whole row; null when nothing shows the text.
     */
    static View row(RecyclerView list, String name) {
        View v = findText(list, name);
        while (v != null && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text exactly; the first
     * match in child order wins.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
