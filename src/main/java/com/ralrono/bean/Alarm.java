/*
 * Holds one reminder: a start time, an optional end time and hour interval for water alarms, three
 * dose times with on/off flags for medicine alarms, repeat weekdays, and sound settings. It turns
 * these into display strings and into a system alarm trigger. The setters parse "HH:mm" text into
 * Calendars dated today or tomorrow. describeSchedule, nextOccurrence and advanceInterval then
 * move alarmTime forward in place, so calling them changes the object they read. scheduleAlarm and
 * nextAlarm both pick the dose or step the water interval before asking nextOccurrence for the
 * trigger instant. Parcels carry the fields in one fixed order, which writeToParcel and the Parcel
 * constructor must share.
 */
package com.ralrono.bean;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralrono.database.AlarmDbHelper;
import com.ralrono.utils.AlarmAlertBroadcastReceiver;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class Alarm implements Parcelable {
    public String title;
    public int alarmId;
    /**
     * Boxed Boolean that writeToParcel and nextAlarm unbox directly, so it has to be non-null
     * whenever either runs.
     */
    public Boolean active;
    /**
     * Next trigger instant. nextOccurrence, describeSchedule and advanceInterval rewrite it in
     * place, and for medicine alarms it is replaced by a clone of one of the three dose times.
     */
    public Calendar alarmTime;
    /**
     * Acts as a cut-off only for water alarms with hasEndTime set; the code that reads it uses its
     * hour and minute, or moves it onto today's date.
     */
    public Calendar endTime;
    /**
     * Repeat weekdays: empty means a one-off alarm and seven entries mean every day. addDay keeps
     * entries unique, and describeSchedule sorts this array in place.
     */
    public Day[] days;
    public String ringtone;
    public Boolean vibrate;
    /**
     * Compared only against "water" and "medicine"; any other value, including the default "food",
     * takes the plain single-time path in every method.
     */
    public String type;
    /**
     * Water repeat step in hours. 0 means no stepping, and both callers of advanceInterval skip it
     * for 0.
     */
    public int intervalHours;
    public boolean hasEndTime;
    /**
     * Dose times default to 08:00, 14:00 and 20:00 today. The matching enabled flags below decide
     * which dose scheduleAlarm, nextAlarm and describeSchedule prefer.
     */
    public Calendar morningTime;
    public Calendar afternoonTime;
    public Calendar eveningTime;
    public boolean morningEnabled;
    public boolean afternoonEnabled;
    public boolean eveningEnabled;

    /**
     * Log tag for Logger, taken from the runtime class name.
     */
    private final String tag = getClass().getSimpleName();


    /**
     * Builds a food alarm at the current minute with no weekdays and vibration on. The ringtone is
     * the system default notification sound stored as its URI string, or an empty string when the
     * device reports none.
     */
    public Alarm() {
        title = "Food";
        alarmId = 0;
        active = true;
        days = new Day[0];
        Uri defaultRingtoneUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (defaultRingtoneUri == null) {
            ringtone = "";
        } else {
            ringtone = String.valueOf(defaultRingtoneUri);
        }
        vibrate = true;
        type = "food";
        intervalHours = 0;
        hasEndTime = false;
        morningEnabled = false;
        afternoonEnabled = false;
        eveningEnabled = false;

        // Seconds and milliseconds are zeroed so that before/after checks against other
        // minute-precision times are not thrown off by leftover seconds.
        alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        endTime = Calendar.getInstance();
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);

        morningTime = Calendar.getInstance();
        morningTime.set(Calendar.HOUR_OF_DAY, 8);
        morningTime.set(Calendar.MINUTE, 0);
        morningTime.set(Calendar.SECOND, 0);
        morningTime.set(Calendar.MILLISECOND, 0);

        afternoonTime = Calendar.getInstance();
        afternoonTime.set(Calendar.HOUR_OF_DAY, 14);
        afternoonTime.set(Calendar.MINUTE, 0);
        afternoonTime.set(Calendar.SECOND, 0);
        afternoonTime.set(Calendar.MILLISECOND, 0);

        eveningTime = Calendar.getInstance();
        eveningTime.set(Calendar.HOUR_OF_DAY, 20);
        eveningTime.set(Calendar.MINUTE, 0);
        eveningTime.set(Calendar.SECOND, 0);
        eveningTime.set(Calendar.MILLISECOND, 0);

    }

    /**
     * Restores an alarm written by writeToParcel. The reads that follow overwrite every default
     * assigned first, and they must run in exactly the order the fields were written.
     */
    private Alarm(Parcel source) {
        title = "Food";
        alarmId = 0;
        active = true;
        days = new Day[0];
        Uri defaultRingtoneUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (defaultRingtoneUri == null) {
            ringtone = "";
        } else {
            ringtone = String.valueOf(defaultRingtoneUri);
        }
        vibrate = true;
        type = "food";
        intervalHours = 0;
        hasEndTime = false;
        morningEnabled = false;
        afternoonEnabled = false;
        eveningEnabled = false;

        title = source.readString();
        alarmId = source.readInt();
        active = source.readByte() != 0;
        // Calendars are rebuilt from epoch milliseconds in the default time zone, so the instant
        // survives but the sender's Calendar settings are not carried over.
        alarmTime = Calendar.getInstance(Locale.ENGLISH);
        alarmTime.setTimeInMillis(source.readLong());
        List<String> daysList = new ArrayList<>();
        // Weekdays travel as enum names, so Day.valueOf needs the constant names rather than the
        // toString labels; renaming a constant breaks reading.
        source.readStringList(daysList);
        days = new Day[daysList.size()];
        for (int i = 0; i < daysList.size(); i++) {
            days[i] = Day.valueOf(daysList.get(i));
        }
        ringtone = source.readString();
        vibrate = source.readByte() != 0;
        type = source.readString();
        intervalHours = source.readInt();
        endTime = Calendar.getInstance(Locale.ENGLISH);
        endTime.setTimeInMillis(source.readLong());
        hasEndTime = source.readByte() != 0;

        morningTime = Calendar.getInstance(Locale.ENGLISH);
        morningTime.setTimeInMillis(source.readLong());
        afternoonTime = Calendar.getInstance(Locale.ENGLISH);
        afternoonTime.setTimeInMillis(source.readLong());
        eveningTime = Calendar.getInstance(Locale.ENGLISH);
        eveningTime.setTimeInMillis(source.readLong());

        morningEnabled = source.readByte() != 0;
        afternoonEnabled = source.readByte() != 0;
        eveningEnabled = source.readByte() != 0;
    }

    /**
     * Copies another alarm. Calendars are cloned, so the copy can be moved without touching the
     * source. The days array is shared, though: describeSchedule's in-place sort reorders both,
     * while addDay and removeDay give the changed object a new array.
     */
    public Alarm(Alarm alarm) {
        this();
        title = alarm.title;
        alarmId = alarm.alarmId;
        active = alarm.active;
        alarmTime = (Calendar) alarm.alarmTime.clone();
        // Only alarmTime and endTime are trimmed to the whole minute; the dose times are cloned as
        // they are.
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
        days = alarm.days;
        ringtone = alarm.ringtone;
        vibrate = alarm.vibrate;
        type = alarm.type;
        intervalHours = alarm.intervalHours;
        endTime = (Calendar) alarm.endTime.clone();
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);
        hasEndTime = alarm.hasEndTime;
        morningTime = (Calendar) alarm.morningTime.clone();
        afternoonTime = (Calendar) alarm.afternoonTime.clone();
        eveningTime = (Calendar) alarm.eveningTime.clone();
        morningEnabled = alarm.morningEnabled;
        afternoonEnabled = alarm.afternoonEnabled;
        eveningEnabled = alarm.eveningEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(alarmId);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeLong(alarmTime != null ? alarmTime.getTimeInMillis()
                : Calendar.getInstance(Locale.ENGLISH).getTimeInMillis());
        List<String> daysList = new ArrayList<>();
        for (Day day : days) {
            daysList.add(day.name());
        }
        dest.writeStringList(daysList);
        dest.writeString(ringtone);
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeString(type);
        dest.writeInt(intervalHours);
        dest.writeLong(
                endTime != null ? endTime.getTimeInMillis() : Calendar
                        .getInstance(Locale.ENGLISH).getTimeInMillis());
        dest.writeByte((byte) (hasEndTime ? 1 : 0));
        dest.writeLong(
                morningTime != null ? morningTime.getTimeInMillis() : Calendar
                        .getInstance(Locale.ENGLISH).getTimeInMillis()
        );
        dest.writeLong(
                afternoonTime != null ? afternoonTime.getTimeInMillis() : Calendar
                        .getInstance(Locale.ENGLISH).getTimeInMillis()
        );
        dest.writeLong(
                eveningTime != null ? eveningTime.getTimeInMillis() : Calendar
                        .getInstance(Locale.ENGLISH).getTimeInMillis()
        );
        dest.writeByte((byte) (morningEnabled ? 1 : 0));
        dest.writeByte((byte) (afternoonEnabled ? 1 : 0));
        dest.writeByte((byte) (eveningEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Constants follow Calendar's day order from Sunday to Saturday, so each ordinal equals
     * DAY_OF_WEEK minus one; nextOccurrence relies on this mapping.
     */
    public enum Day {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

        @Override
        public String toString() {
            switch (this) {
                case SUNDAY:
                    return "Sunday";
                case MONDAY:
                    return "Monday";
                case TUESDAY:
                    return "Tuesday";
                case WEDNESDAY:
                    return "Wednesday";
                case THURSDAY:
                    return "Thursday";
                case FRIDAY:
                    return "Friday";
                case SATURDAY:
                    return "Saturday";
                default:
                    return super.toString();
            }
        }
    }

    public String formatAlarmTime(boolean am_pm) {
        return am_pm ? ApiKeys.amPmFormat.format(alarmTime.getTime()) : ApiKeys.timeFormat.format(alarmTime.getTime());
    }

    /**
     * Returns "Today", "Tomorrow", "Every Day" or a comma-joined list of three-letter day names.
     * For one-off alarms it first moves alarmTime onto today's date, and also the dose times for
     * medicine and the end time for water, so calling it changes the object.
     */
    public String describeSchedule() {
        StringBuilder stringBuilder = new StringBuilder();
        if (days.length == 0) {
            Calendar today = Calendar.getInstance();
            if (type.equals("medicine")) {
                // Pick the first enabled dose that is still ahead today, else the morning one
                morningTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
                afternoonTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
                eveningTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
                if (morningEnabled && today.before(morningTime)) {
                    alarmTime = (Calendar) morningTime.clone();
                } else if (afternoonEnabled && today.before(afternoonTime)) {
                    alarmTime = (Calendar) afternoonTime.clone();
                } else if (eveningEnabled && today.before(eveningTime)) {
                    alarmTime = (Calendar) eveningTime.clone();
                } else {
                    alarmTime = (Calendar) morningTime.clone();
                }
            }
            // Only the date is replaced and hour and minute stay, so a one-off alarm is judged by
            // its clock time against the current moment.
            alarmTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
            // A past time reads as Tomorrow, except for an interval water alarm, which reads as
            // Today until its end time has passed because advanceInterval can still step it to a
            // later slot. Example: start 08:00, interval 2, end 18:00 gives Today at 13:00 and
            // Tomorrow at 19:00.
            if (alarmTime.before(today)) {
                switch (type) {
                    case "water":
                        if (intervalHours == 0) {
                            stringBuilder.append("Tomorrow");
                        } else {
                            endTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
                            if (hasEndTime && endTime.before(today)) {
                                stringBuilder.append("Tomorrow");
                            } else {
                                stringBuilder.append("Today");
                            }
                        }
                        break;
                    default:
                        stringBuilder.append("Tomorrow");
                }
            } else {
                stringBuilder.append("Today");
            }
        } else if (days.length == Day.values().length) {
            stringBuilder.append("Every Day");
        } else {
            // Sorts the field itself by ordinal, so Sunday comes first; for example {FRIDAY,
            // MONDAY} becomes "Mon,Fri".
            Arrays.sort(days, new Comparator<Day>() {
                @Override
                public int compare(Day o1, Day o2) {
                    return o1.ordinal() - o2.ordinal();
                }
            });
            for (int i = 0, n = days.length; i < n; i++) {
                Day day = days[i];
                stringBuilder.append(day.toString().substring(0, 3));
                stringBuilder.append(',');
            }
            // Drops the trailing comma that the loop leaves after the last day.
            if (stringBuilder.length() > 0) {
                stringBuilder.setLength(stringBuilder.length() - 1);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Takes the hour before the colon and the minute after it, placed on today's date. A
     * non-numeric part throws NumberFormatException, and text without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAlarmTime(String s) {
        String[] parts = s.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        // A time already past moves to tomorrow, except for a water alarm with an interval, which
        // keeps today's date so advanceInterval can step it. With an end time it moves to tomorrow
        // only once today's end time has passed. Example at 10:30: "09:00" on a food alarm becomes
        // tomorrow 09:00, but on a water alarm with interval 2 and end 18:00 it stays today 09:00.
        if (calendar.before(today)) {
            if (type.equals("water") && intervalHours > 0) {
                if (hasEndTime) {
                    Calendar cancelDate = Calendar.getInstance();
                    // Only the end time's hour and minute count, placed on today's date.
                    cancelDate.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                    cancelDate.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
                    cancelDate.set(Calendar.SECOND, 0);
                    cancelDate.set(Calendar.MILLISECOND, 0);
                    if (today.after(cancelDate)) calendar.add(Calendar.DATE, 1);
                } else {
                    today.set(Calendar.HOUR_OF_DAY, 23);
                    today.set(Calendar.MINUTE, 59);
                    today.set(Calendar.SECOND, 59);
                    if (calendar.after(today)) calendar.add(Calendar.DATE, 1);
                }
            } else {
                calendar.add(Calendar.DATE, 1);
            }
        }
        alarmTime = calendar;
    }

    /**
     * For weekday alarms, moves alarmTime forward in place to a listed weekday no earlier than
     * now, then returns that same object. With no weekdays it returns alarmTime untouched, even if
     * it lies in the past.
     */
    public Calendar nextOccurrence() {
        if (days.length > 0) {
            Calendar today = Calendar.getInstance();
            // A past time is first brought to today at the same clock time, and to tomorrow if
            // that has also passed, so the weekday search starts at the next possible slot.
            if (alarmTime.before(today)) {
                alarmTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
                if (alarmTime.before(today)) {
                    alarmTime.add(Calendar.DATE, 1);
                }
            }
            // Ends within seven steps because days is non-empty here. Example: an alarm on
            // Thursday 07:00 with days {MONDAY}: DAY_OF_WEEK 5 maps to THURSDAY, then four one-day
            // steps reach Monday.
            while (true) {
                Day day = Day.values()[alarmTime.get(Calendar.DAY_OF_WEEK) - 1];
                if (Arrays.asList(days).contains(day)) {
                    break;
                }
                alarmTime.add(Calendar.DATE, 1);
            }
        }
        return alarmTime;
    }

    /**
     * Appends the day only if absent, replacing the array with a new one. Entries stay in
     * insertion order until describeSchedule sorts them.
     */
    public void addDay(Day day) {
        boolean dayExists = false;
        for (Day d : days) {
            if (d.equals(day)) {
                dayExists = true;
            }
        }
        if (!dayExists) {
            List<Day> dayList = new LinkedList<>();
            Collections.addAll(dayList, days);
            dayList.add(day);
            days = dayList.toArray(new Day[dayList.size()]);
        }
    }

    /**
     * Rebuilds the array without the given day; removing a day that is not present still yields a
     * new array with the same contents.
     */
    public void removeDay(Day day) {
        List<Day> dayList = new LinkedList<>();
        for (Day d : days) {
            if (!d.equals(day)) {
                dayList.add(d);
            }
        }
        days = dayList.toArray(new Day[dayList.size()]);
    }

    /**
     * Arms the system alarm for the given alarm. This object is marked active, and the broadcast
     * to AlarmAlertBroadcastReceiver carries only the alarm_id extra.
     */
    public void scheduleAlarm(Context context, Alarm alarm) {
        active = true;
        Intent intent = new Intent(context, AlarmAlertBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("alarm_id", alarm.alarmId);
        intent.putExtras(bundle);
        // Works on a copy, so advanceInterval and nextOccurrence move the copy's alarmTime and the
        // passed alarm's times stay as stored.
        Alarm scheduledAlarm = new Alarm(alarm);
        switch (scheduledAlarm.type) {
            case "water":
                switch (scheduledAlarm.intervalHours) {
                    case 0:
                        break;
                    default:
                        // An interval water alarm is stepped to its next slot after now. It is
                        // left as stored when the next step would pass the end time, or 23:59 when
                        // there is none.
                        scheduledAlarm = advanceInterval(scheduledAlarm);
                }
                break;
            case "medicine":
                // Picks a dose by the current hour. Before noon it takes morning, then afternoon,
                // then evening, depending on which flags are set. From 12 to 19 it takes afternoon
                // if enabled, else evening. From 20 on it takes evening. Example: at 13:30 with
                // afternoon disabled, the evening time is scheduled.
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (hour >= 0 && hour < 12) {
                    if (scheduledAlarm.morningEnabled) {
                        scheduledAlarm.alarmTime = (Calendar) scheduledAlarm.morningTime.clone();
                    } else if (scheduledAlarm.afternoonEnabled) {
                        scheduledAlarm.alarmTime = (Calendar) scheduledAlarm.afternoonTime.clone();
                    } else {
                        scheduledAlarm.alarmTime = (Calendar) scheduledAlarm.eveningTime.clone();
                    }
                } else if (hour >= 12 && hour < 20) {
                    if (scheduledAlarm.afternoonEnabled) {
                        scheduledAlarm.alarmTime = (Calendar) scheduledAlarm.afternoonTime.clone();
                    } else {
                        scheduledAlarm.alarmTime = (Calendar) scheduledAlarm.eveningTime.clone();
                    }
                } else if (hour >= 20 && hour <= 23) {
                    scheduledAlarm.alarmTime = (Calendar) scheduledAlarm.eveningTime.clone();
                }
        }
        // Request code 0 and an intent that differs only in extras match the same PendingIntent.
        // FLAG_UPDATE_CURRENT therefore swaps in the new alarm_id, and each call replaces the
        // previously set system alarm instead of adding another.
        PendingIntent displayIntent =
                PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23, setAndAllowWhileIdle lets the trigger fire during Doze; older versions use
        // set. nextOccurrence supplies the weekday-adjusted instant, and one-off alarms use their
        // alarmTime as is.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    scheduledAlarm.nextOccurrence().getTimeInMillis(),
                    displayIntent
            );
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledAlarm.nextOccurrence().getTimeInMillis(), displayIntent);
        }
        // Logs the passed alarm rather than the adjusted copy, so the logged time is the stored
        // one.
        Logger.debug(tag, "schedule alarm: " + alarm);
    }

    /**
     * Same parsing as setAlarmTime, but any time already past simply moves to tomorrow.
     */
    public void setEndTime(String s) {
        String[] parts = s.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        if (calendar.before(today)) calendar.add(Calendar.DATE, 1);
        endTime = calendar;
    }

    private String formatEndTime(boolean am_pm) {
        return am_pm ? ApiKeys.amPmFormat.format(endTime.getTime()) : ApiKeys.timeFormat.format(endTime.getTime());
    }

    /**
     * A water alarm with an end time shows a start-end range. Without one it falls through to the
     * single default time, as every other type does.
     */
    public String formatDisplay(boolean am_pm) {
        String display;
        switch (type) {
            case "water":
                if (hasEndTime) {
                    display = formatAlarmTime(am_pm) + "-" + formatEndTime(am_pm);
                    break;
                }
            default:
                display = formatAlarmTime(am_pm);
        }
        return display;
    }

    // Steps the alarm time forward by the interval until it lies after now;
    // if a step passes the end time (or the end of the day), the alarm is left unchanged.
    public static Alarm advanceInterval(Alarm alarm) {
        // Rebuilds the alarm's and the end time's hour and minute on today's date, plus a 23:59
        // cap for alarms without an end time, so the stored dates play no part.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm.alarmTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, alarm.alarmTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar cancelDate = Calendar.getInstance();
        cancelDate.set(Calendar.HOUR_OF_DAY, alarm.endTime.get(Calendar.HOUR_OF_DAY));
        cancelDate.set(Calendar.MINUTE, alarm.endTime.get(Calendar.MINUTE));
        cancelDate.set(Calendar.SECOND, 0);
        cancelDate.set(Calendar.MILLISECOND, 0);
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY, 23);
        maxDate.set(Calendar.MINUTE, 59);
        maxDate.set(Calendar.SECOND, 0);
        maxDate.set(Calendar.MILLISECOND, 0);
        // Keeps stepping while the candidate is at or before now. Seconds are zeroed on both, so a
        // candidate equal to the current minute still steps. Example: start 08:00, interval 3, end
        // 20:00 and now 13:10 step to 11:00, then 14:00, and stop. Callers skip intervalHours 0,
        // for which no step would move the candidate.
        while (today.compareTo(calendar) >= 0) {
            if (alarm.hasEndTime) {
                calendar.add(Calendar.HOUR_OF_DAY, alarm.intervalHours);
                if (calendar.after(cancelDate)) return alarm;
            } else {
                calendar.add(Calendar.HOUR_OF_DAY, alarm.intervalHours);
                if (calendar.after(maxDate)) return alarm;
            }
        }
        // Only hour and minute are written back, so alarmTime keeps its own date; the passed
        // object is changed and returned.
        alarm.alarmTime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        alarm.alarmTime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        return alarm;
    }

    public String formatMorningTime(boolean am_pm) {
        return am_pm ? ApiKeys.amPmFormat.format(morningTime.getTime()) : ApiKeys.timeFormat.format(morningTime.getTime());
    }

    public String formatAfternoonTime(boolean am_pm) {
        return am_pm ? ApiKeys.amPmFormat.format(afternoonTime.getTime()) : ApiKeys.timeFormat.format(afternoonTime.getTime());
    }

    public String formatEveningTime(boolean am_pm) {
        return am_pm ? ApiKeys.amPmFormat.format(eveningTime.getTime()) : ApiKeys.timeFormat.format(eveningTime.getTime());
    }

    /**
     * Same parsing as setAlarmTime; a time already past today moves to tomorrow, and
     * describeSchedule later resets it to today's date for one-off medicine alarms.
     */
    public void setMorningTime(String s) {
        String[] parts = s.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        if (calendar.before(today)) calendar.add(Calendar.DATE, 1);
        morningTime = calendar;
    }

    public void setAfternoonTime(String s) {
        String[] parts = s.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        if (calendar.before(today)) calendar.add(Calendar.DATE, 1);
        afternoonTime = calendar;
    }

    public void setEveningTime(String s) {
        String[] parts = s.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        if (calendar.before(today)) calendar.add(Calendar.DATE, 1);
        eveningTime = calendar;
    }

    /**
     * These labels use ApiKeys.labelFormat rather than the two time formats used by the format
     * methods.
     */
    public String alarmTimeLabel() {
        return ApiKeys.labelFormat.format(alarmTime.getTime());
    }

    public String endTimeLabel() {
        return ApiKeys.labelFormat.format(endTime.getTime());
    }

    public String morningTimeLabel() {
        return ApiKeys.labelFormat.format(morningTime.getTime());
    }

    public String afternoonTimeLabel() {
        return ApiKeys.labelFormat.format(afternoonTime.getTime());
    }

    public String eveningTimeLabel() {
        return ApiKeys.labelFormat.format(eveningTime.getTime());
    }


    @Override
    public String toString() {
        return "Alarm{" +
                "title='" + title + '\'' +
                ", alarmActive=" + active +
                ", alarmTime=" + alarmTime.get(Calendar.DATE) + "-" + alarmTime.get(Calendar.MONTH) + ":" + formatAlarmTime(false) +
                ", type='" + type + '\'' +
                ", alarmEndTime=" + endTime.get(Calendar.DATE) + "-" + endTime.get(Calendar.MONTH) + ":" + formatEndTime(false) +
                '}';
    }

    /**
     * Returns the active alarm with the soonest trigger, or null when none is active. It loads
     * alarms through AlarmDbHelper and orders them in a TreeSet.
     */
    public static Alarm nextAlarm(Context context) {
        Set<Alarm> alarmSet = new TreeSet<>(new Comparator<Alarm>() {

            // now is fixed when the comparator is built, so every comparison in one call uses the
            // same hour to choose medicine doses.
            Calendar now = Calendar.getInstance();
            int hour_of_day = now.get(Calendar.HOUR_OF_DAY);

            @Override
            public int compare(Alarm o1, Alarm o2) {
                switch (o1.type) {
                    case "water":
                        // An interval water alarm is stepped past now exactly as in scheduleAlarm;
                        // interval 0 keeps the stored time.
                        switch (o1.intervalHours) {
                            case 0:
                                break;
                            default:
                                o1 = advanceInterval(o1);
                        }
                        break;
                    case "medicine":
                        if (hour_of_day >= 0 && hour_of_day < 12) {
                            if (o1.morningEnabled) {
                                o1.alarmTime = (Calendar) o1.morningTime.clone();
                            } else if (o1.afternoonEnabled) {
                                o1.alarmTime = (Calendar) o1.afternoonTime.clone();
                            } else {
                                o1.alarmTime = (Calendar) o1.eveningTime.clone();
                            }
                        } else if (hour_of_day >= 12 && hour_of_day < 20) {
                            if (o1.afternoonEnabled) {
                                o1.alarmTime = (Calendar) o1.afternoonTime.clone();
                            } else {
                                o1.alarmTime = (Calendar) o1.eveningTime.clone();
                            }
                        } else if (hour_of_day >= 20 && hour_of_day <= 23) {
                            o1.alarmTime = (Calendar) o1.eveningTime.clone();
                        }
                        break;
                    default:
                        break;
                }
                switch (o2.type) {
                    case "water":
                        switch (o2.intervalHours) {
                            case 0:
                                // Every water case for o2 returns from inside this switch, so none
                                // of them reaches the medicine case below.
                                long diff = o1.nextOccurrence().getTimeInMillis() - o2.nextOccurrence().getTimeInMillis();
                                if (diff > 0) return 1;
                                else if (diff < 0) return -1;
                                else return 0;
                            default:
                                o2 = advanceInterval(o2);
                                long diffAdvanced = o1.nextOccurrence().getTimeInMillis() - o2.nextOccurrence().getTimeInMillis();
                                if (diffAdvanced > 0) return 1;
                                else if (diffAdvanced < 0) return -1;
                                else return 0;
                        }
                    case "medicine":
                        if (hour_of_day >= 0 && hour_of_day < 12) {
                            if (o2.morningEnabled) {
                                o2.alarmTime = (Calendar) o2.morningTime.clone();
                            } else if (o2.afternoonEnabled) {
                                o2.alarmTime = (Calendar) o2.afternoonTime.clone();
                            } else {
                                o2.alarmTime = (Calendar) o2.eveningTime.clone();
                            }
                        } else if (hour_of_day >= 12 && hour_of_day < 20) {
                            if (o2.afternoonEnabled) {
                                o2.alarmTime = (Calendar) o2.afternoonTime.clone();
                            } else {
                                o2.alarmTime = (Calendar) o2.eveningTime.clone();
                            }
                        } else if (hour_of_day >= 20 && hour_of_day <= 23) {
                            o2.alarmTime = (Calendar) o2.eveningTime.clone();
                        }
                        break;
                    default:
                        break;
                }

                // Only the sign of the long difference is returned, which keeps the order correct
                // where casting the difference to int could overflow.
                long diff = o1.nextOccurrence().getTimeInMillis() - o2.nextOccurrence().getTimeInMillis();
                if (diff > 0) return 1;
                else if (diff < 0) return -1;
                else return 0;
            }
        });
        // The helper is released before any comparing, so the comparator works only on the already
        // loaded objects.
        AlarmDbHelper.initialize(context);
        List<Alarm> allAlarms = AlarmDbHelper.getAlarms("");
        AlarmDbHelper.release();
        for (Alarm remoteAlarm : allAlarms) {
            // Inactive alarms are skipped. Two active alarms with the same next instant compare as
            // 0, and the TreeSet keeps only the first one added; this does not change the earliest
            // time found.
            if (remoteAlarm.active) alarmSet.add(remoteAlarm);
        }
        Alarm nextAlarm = null;
        // The set's first element is its smallest, meaning the soonest trigger; an empty set
        // leaves the result null.
        if (alarmSet.iterator().hasNext()) {
            nextAlarm = alarmSet.iterator().next();
        }
        return nextAlarm;
    }

    /**
     * Raw Creator: createFromParcel returns the private Parcel constructor's result, and newArray
     * returns an Alarm[] typed as Object[].
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Alarm createAlarm(Parcel in) {
            return new Alarm(in);
        }

        public Alarm[] newAlarmArray(int size) {
            return new Alarm[size];
        }

        @Override
        public Alarm createFromParcel(Parcel in) {
            return createAlarm(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newAlarmArray(size);
        }
    };
}
