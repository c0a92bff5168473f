/*
 * Stores alarm records in a single SQLite table through static methods that share one writable
 * connection, opened on first use. initialize must run before any other static call, since
 * getDatabase opens the connection through the helper it creates. release closes that connection
 * and clears both statics, after which initialize is needed again. Writes turn an Alarm into
 * ContentValues, storing its times as label strings and its days array as a Java-serialized BLOB.
 * Reads reverse this through the Alarm setters and ObjectInputStream, matching rows by the alarm's
 * alarmId against _id.
 */
package com.ralrono.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrono.bean.Alarm;
import com.ralrono.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Stores reminder alarms in their own database file, separate from RalroNo.db. All access goes
 * through one shared static helper and one shared writable connection.
 */
public class AlarmDbHelper extends SQLiteOpenHelper {
    /**
     * A database file of its own, so changing this name opens a new, empty file rather than
     * renaming the old one.
     */
    private static final String DATABASE_NAME = "DBFoodReminder";
    /**
     * Files created at version 1 go through onUpgrade when first opened at 2, while new files get
     * the full schema straight from onCreate.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Set by initialize and cleared by release; getDatabase reads it to open the connection.
     */
    private static AlarmDbHelper instance;
    /**
     * Opened on first use by getDatabase and then reused by every query and write until release.
     */
    private static SQLiteDatabase database;

    /**
     * Initializes the shared helper instance.
     *
     * @param context the application context
     */
    public static void initialize(Context context) {
        // Only the first call creates the helper, so a later call with another context has no
        // effect until release has cleared it.
        if (instance == null) {
            instance = new AlarmDbHelper(context);
        }
    }

    /**
     * Returns a SQLite database
     *
     * @return the sqlite database
     */
    private static SQLiteDatabase getDatabase() {
        // Requires initialize to have run first, because instance is dereferenced here to open the
        // connection.
        if (database == null) {
            database = instance.getWritableDatabase();
        }

        return database;
    }

    /**
     * Releases the database instances.
     */
    public static void release() {
        // Closing happens only when the connection is still open, but both fields are cleared in
        // every case, so the next getDatabase opens a fresh connection once initialize has run
        // again.
        if (database != null && database.isOpen()) {
            database.close();
        }

        database = null;
        instance = null;
    }

    public AlarmDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase) {
        // Already holds every column that onUpgrade adds, so a file created at version 2 never
        // runs those ALTER statements, and IF NOT EXISTS keeps an existing table intact.
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS alarm ( _id INTEGER primary key autoincrement, alarm_active INTEGER NOT NULL, alarm_time TEXT NOT NULL, alarm_days BLOB NOT NULL, alarm_tone TEXT NOT NULL, alarm_vibrate INTEGER NOT NULL, alarm_name TEXT NOT NULL, alarm_type TEXT NOT NULL DEFAULT 'food', alarm_remind_interval INTEGER NOT NULL DEFAULT 0, alarm_end_time TEXT NOT NULL DEFAULT '22:00', alarm_is_end_time_set INTEGER NOT NULL DEFAULT 0, bf_med_time TEXT NOT NULL DEFAULT '08:00', lunch_med_time TEXT NOT NULL DEFAULT '13:00', dinner_med_time TEXT NOT NULL DEFAULT '21:00', has_bf_med_time INTEGER NOT NULL DEFAULT 0, has_lunch_med_time INTEGER NOT NULL DEFAULT 0, has_dinner_med_time INTEGER NOT NULL DEFAULT 0 )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
        // These statements run whatever oldVersion is, which fits the single upgrade path from 1
        // to 2, where the columns do not exist yet. SQLite only allows adding a NOT NULL column
        // with a non-null default, and existing rows take it: for example, an old row becomes type
        // 'food' with interval 0 and all three medicine flags off.
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN alarm_type TEXT NOT NULL DEFAULT 'food'");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN alarm_remind_interval INTEGER NOT NULL DEFAULT 0");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN alarm_end_time TEXT NOT NULL DEFAULT '22:00'");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN alarm_is_end_time_set INTEGER NOT NULL DEFAULT 0");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN bf_med_time TEXT NOT NULL DEFAULT '08:00'");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN lunch_med_time TEXT NOT NULL DEFAULT '13:00'");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN dinner_med_time TEXT NOT NULL DEFAULT '21:00'");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN has_bf_med_time INTEGER NOT NULL DEFAULT 0");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN has_lunch_med_time INTEGER NOT NULL DEFAULT 0");
        sqlitedatabase.execSQL("ALTER TABLE alarm ADD COLUMN has_dinner_med_time INTEGER NOT NULL DEFAULT 0");
    }

    /**
     * Inserts an alarm into the database.
     *
     * @param alarm the alarm to insert
     * @return the row id of the inserted alarm
     */
    public static long insertAlarm(Alarm alarm) {
        // No _id is supplied, so AUTOINCREMENT assigns the next id, which is returned.
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("alarm_active", alarm.active);
        contentvalues.put("alarm_time", alarm.alarmTimeLabel());

        try {
            // If serialization throws, alarm_days is never put. Because that column is NOT NULL
            // with no default, the insert then fails and returns -1.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(alarm.days);
            byte daysBuf[] = b.toByteArray();
            contentvalues.put("alarm_days", daysBuf);
        } catch (Exception e) {
            Logger.log("DB", String.valueOf(e.getMessage()), e);
        }

        contentvalues.put("alarm_tone", alarm.ringtone);
        // Boolean values are stored as 1 or 0, which is why every reader tests the integer with ==
        // 1.
        contentvalues.put("alarm_vibrate", alarm.vibrate);
        contentvalues.put("alarm_name", alarm.title);
        contentvalues.put("alarm_type", alarm.type);
        contentvalues.put("alarm_remind_interval", alarm.intervalHours);
        contentvalues.put("alarm_end_time", alarm.endTimeLabel());
        contentvalues.put("alarm_is_end_time_set", alarm.hasEndTime);
        contentvalues.put("bf_med_time", alarm.morningTimeLabel());
        contentvalues.put("lunch_med_time", alarm.afternoonTimeLabel());
        contentvalues.put("dinner_med_time", alarm.eveningTimeLabel());
        contentvalues.put("has_bf_med_time", alarm.morningEnabled);
        contentvalues.put("has_lunch_med_time", alarm.afternoonEnabled);
        contentvalues.put("has_dinner_med_time", alarm.eveningEnabled);

        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be written.
        return getDatabase().insert("alarm", null, contentvalues);
    }

    private static Cursor queryAlarms(String alarmType) {
        // Readers fetch the first seven columns by fixed index 0 to 6 and the rest by name, so
        // only the order of the first seven matters to them.
        final String columns[] = {"_id", "alarm_active", "alarm_time", "alarm_days", "alarm_tone", "alarm_vibrate", "alarm_name", "alarm_type", "alarm_remind_interval", "alarm_end_time", "alarm_is_end_time_set", "bf_med_time", "lunch_med_time", "dinner_med_time", "has_bf_med_time", "has_lunch_med_time", "has_dinner_med_time"};

        // A null or empty type returns every alarm, while any other value matches alarm_type
        // exactly through a bound argument.
        if (alarmType == null || alarmType.isEmpty()) {
            return getDatabase().query("alarm", columns, null, null, null, null, null);
        } else {
            return getDatabase().query("alarm", columns, "alarm_type=?", new String[]{alarmType}, null, null, null);
        }
    }

    private static Cursor queryAlarm(Alarm alarm) {
        final String columns[] = {"_id", "alarm_active", "alarm_time", "alarm_days", "alarm_tone", "alarm_vibrate", "alarm_name", "alarm_type", "alarm_remind_interval", "alarm_end_time", "alarm_is_end_time_set", "bf_med_time", "lunch_med_time", "dinner_med_time", "has_bf_med_time", "has_lunch_med_time", "has_dinner_med_time"};

        // The id is bound as text, and SQLite applies the INTEGER affinity of _id to it, so '5'
        // matches row 5.
        return getDatabase().query("alarm", columns, "_id=?", new String[]{String.valueOf(alarm.alarmId)}, null, null, null);
    }

    /**
     * Fills the given alarm in place from the row whose _id equals its alarmId and returns the
     * same object. When no row matches, the alarm comes back unchanged.
     */
    public static Alarm readAlarm(Alarm alarm) {
        Cursor cursor = queryAlarm(alarm);

        if (cursor != null && cursor.moveToFirst()) {
            alarm.alarmId = cursor.getInt(0);
            alarm.active = cursor.getInt(1) == 1;
            alarm.type = cursor.getString(cursor.getColumnIndex("alarm_type"));
            alarm.intervalHours = cursor.getInt(cursor.getColumnIndex("alarm_remind_interval"));
            alarm.setEndTime(cursor.getString(cursor.getColumnIndex("alarm_end_time")));
            alarm.hasEndTime = (cursor.getInt(cursor.getColumnIndex("alarm_is_end_time_set")) == 1);
            alarm.setAlarmTime(cursor.getString(2));
            // The BLOB holds the serialized days array written by insertAlarm or updateAlarm.
            byte[] daysBuf = cursor.getBlob(3);
            ByteArrayInputStream bais = new ByteArrayInputStream(daysBuf);

            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                Object obj = ois.readObject();

                // days is only replaced when the stored object really is a Day array; otherwise
                // the alarm keeps the days it already had.
                if (obj instanceof Alarm.Day[]) {
                    alarm.days = (Alarm.Day[]) obj;
                }
            } catch (Exception e) {
                Logger.log("DB", String.valueOf(e.getMessage()), e);
            }

            alarm.ringtone = cursor.getString(4);
            alarm.vibrate = (cursor.getInt(5) == 1);
            alarm.title = cursor.getString(6);
            alarm.setMorningTime(cursor.getString(cursor.getColumnIndex("bf_med_time")));
            alarm.setAfternoonTime(cursor.getString(cursor.getColumnIndex("lunch_med_time")));
            alarm.setEveningTime(cursor.getString(cursor.getColumnIndex("dinner_med_time")));
            alarm.morningEnabled = (cursor.getInt(cursor.getColumnIndex("has_bf_med_time")) == 1);
            alarm.afternoonEnabled = (cursor.getInt(cursor.getColumnIndex("has_lunch_med_time")) == 1);
            alarm.eveningEnabled = (cursor.getInt(cursor.getColumnIndex("has_dinner_med_time")) == 1);
        }

        // Closed on both paths, whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        return alarm;
    }

    /**
     * Retrieves a list of alarms from the application database.
     *
     * @return the list of alarms
     */
    public static ArrayList<Alarm> getAlarms(String alarmType) {
        // Stays empty when the query returns no rows.
        ArrayList<Alarm> alarms = new ArrayList<>();

        Cursor cursor = queryAlarms(alarmType);

        // moveToFirst already places the cursor on the first row, so do/while handles that row
        // before moveToNext advances.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                // A fresh Alarm per row, so a days BLOB that cannot be read leaves days at the
                // default a new Alarm has.
                Alarm alarm = new Alarm();
                alarm.alarmId = cursor.getInt(0);
                alarm.active = cursor.getInt(1) == 1;
                alarm.type = cursor.getString(cursor.getColumnIndex("alarm_type"));
                alarm.intervalHours = cursor.getInt(cursor.getColumnIndex("alarm_remind_interval"));
                alarm.hasEndTime = cursor.getInt(cursor.getColumnIndex("alarm_is_end_time_set")) == 1;
                alarm.setEndTime(cursor.getString(cursor.getColumnIndex("alarm_end_time")));
                alarm.setAlarmTime(cursor.getString(2));
                byte[] daysBuf = cursor.getBlob(3);
                ByteArrayInputStream bais = new ByteArrayInputStream(daysBuf);

                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    Object obj = ois.readObject();

                    if (obj instanceof Alarm.Day[]) {
                        alarm.days = (Alarm.Day[]) obj;
                    }
                } catch (IOException | ClassNotFoundException e) {
                    Logger.log("DB", String.valueOf(e.getMessage()), e);
                }

                alarm.ringtone = cursor.getString(4);
                alarm.vibrate = (cursor.getInt(5) == 1);
                alarm.title = cursor.getString(6);
                //Med data
                alarm.setMorningTime(cursor.getString(cursor.getColumnIndex("bf_med_time")));
                alarm.setAfternoonTime(cursor.getString(cursor.getColumnIndex("lunch_med_time")));
                alarm.setEveningTime(cursor.getString(cursor.getColumnIndex("dinner_med_time")));
                alarm.morningEnabled = (cursor.getInt(cursor.getColumnIndex("has_bf_med_time")) == 1);
                alarm.afternoonEnabled = (cursor.getInt(cursor.getColumnIndex("has_lunch_med_time")) == 1);
                alarm.eveningEnabled = (cursor.getInt(cursor.getColumnIndex("has_dinner_med_time")) == 1);

                alarms.add(alarm);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return alarms;
    }

    /**
     * Updates the specified alarm in the database.
     *
     * @param alarm the alarm to update
     * @return the number of rows that have been updated
     */
    public static int updateAlarm(Alarm alarm) {
        // Rewrites every column except _id for the row matching alarmId and returns 0 when no such
        // row exists.
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("alarm_active", alarm.active);
        contentvalues.put("alarm_time", alarm.alarmTimeLabel());

        // If serialization throws, alarm_days is left out, and the update then keeps the days
        // already stored, since only the supplied columns change.
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(alarm.days);
            byte daysBuf[] = b.toByteArray();
            contentvalues.put("alarm_days", daysBuf);
        } catch (Exception e) {
            Logger.log("DB", String.valueOf(e.getMessage()), e);
        }

        contentvalues.put("alarm_tone", alarm.ringtone);
        contentvalues.put("alarm_vibrate", alarm.vibrate);
        contentvalues.put("alarm_name", alarm.title);
        contentvalues.put("alarm_type", alarm.type);
        contentvalues.put("alarm_remind_interval", alarm.intervalHours);
        contentvalues.put("alarm_end_time", alarm.endTimeLabel());
        contentvalues.put("alarm_is_end_time_set", alarm.hasEndTime);
        contentvalues.put("bf_med_time", alarm.morningTimeLabel());
        contentvalues.put("lunch_med_time", alarm.afternoonTimeLabel());
        contentvalues.put("dinner_med_time", alarm.eveningTimeLabel());
        contentvalues.put("has_bf_med_time", alarm.morningEnabled);
        contentvalues.put("has_lunch_med_time", alarm.afternoonEnabled);
        contentvalues.put("has_dinner_med_time", alarm.eveningEnabled);

        return getDatabase().update("alarm", contentvalues, "_id=?", new String[]{String.valueOf(alarm.alarmId)});
    }

    /**
     * Updates the active state for the specified alarm in the database.
     *
     * @param alarm the alarm to update
     * @return the number of rows that have been updated
     */
    public static int updateActive(Alarm alarm) {
        // Touches only alarm_active, so the other stored fields keep their values even if the
        // in-memory alarm differs.
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("alarm_active", alarm.active);

        return getDatabase().update("alarm", contentvalues, "_id=?", new String[]{String.valueOf(alarm.alarmId)});
    }

    /**
     * Removes the specified alarm from the database.
     *
     * @param alarm the alarm to delete
     * @return the number of alarms that have been deleted
     */
    public static int deleteAlarm(Alarm alarm) {
        // Returns 0 when no row has this alarm's id.
        return deleteById(alarm.alarmId);
    }

    /**
     * Deletes the alarm with the specified id.
     *
     * @param id the id to use
     * @return the number of alarms that have been deleted
     */
    private static int deleteById(int id) {
        return getDatabase().delete("alarm", "_id=?", new String[]{String.valueOf(id)});
    }
}
