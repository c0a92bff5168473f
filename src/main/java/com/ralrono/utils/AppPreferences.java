/*
 * Wraps one SharedPreferences file behind a cached singleton. Every getter goes through raw, which
 * fetches the stored object from getAll() and converts it according to its actual type. This is
 * why an int can be read as a long or as a String, and numeric text as a number. Writers store the
 * native type through edit().apply(). The many other names are aliases of getString, getBoolean,
 * getLong and put.
 */
package com.ralrono.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key/value store (SharedPreferences "RalroNo"). Its factories (getInstance, get,
 * from, getPrefs, forContext) hand out the same instance, and every getter reads the value whatever
 * type it was written with (ints and longs, numbers kept as text, ...).
 */
public class AppPreferences {

    public static final String PREFS_NAME = "RalroNo";

    /**
     * Cached instance, replaced whenever a different application context is asked for.
     */
    private static AppPreferences instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private AppPreferences(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by reference: a new AppPreferences is built only on first use or when the
        // application context object changes.
        if (instance == null || instance.appContext != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    public static AppPreferences get(Context context) {
        return getInstance(context);
    }

    public static AppPreferences from(Context context) {
        return getInstance(context);
    }

    public static AppPreferences getPrefs(Context context) {
        return getInstance(context);
    }

    public static AppPreferences forContext(Context context) {
        return getInstance(context);
    }

    // ---- reading ----

    private Object raw(String key) {
        // Returns the stored object with its original type, or null when the key is absent; the
        // getters below convert it.
        return preferences.getAll().get(key);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        Object value = raw(key);
        // Any stored type becomes text: an int 5 gives "5", and a boolean true gives "true".
        return value == null ? defValue : String.valueOf(value);
    }

    public String getStringOrDefault(String key, String defValue) {
        return getString(key, defValue);
    }

    public String getStringPref(String key) {
        return getString(key);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public String get(String key) {
        return getString(key);
    }

    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = raw(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text other than "true" in any case reads as false; empty text falls back to defValue.
        if (value instanceof String && !((String) value).isEmpty()) {
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    public boolean getBoolean(String key, Boolean defValue) {
        // A null default counts as false.
        return getBoolean(key, defValue != null && defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        // The long is cast to int, so values beyond the int range keep only their low 32 bits; a
        // stored 4294967297 reads as 1.
        return (int) getLong(key, defValue);
    }

    public int getIntPref(String key) {
        return getInt(key);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        Object value = raw(key);
        // Covers ints, longs and floats; a float is truncated, so 2.9 reads as 2.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Text is trimmed first, so " 42 " reads as 42, while text such as "4.5" or "abc"
                // gives defValue.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    // ---- writing ----

    public void put(String key, String value) {
        // apply() returns before the value reaches disk.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, Boolean value) {
        // A null Boolean is stored as false.
        put(key, value != null && value);
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void set(String key, String value) {
        put(key, value);
    }

    public void set(String key, long value) {
        put(key, value);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        put(key, value);
    }

    public void setInt(String key, int value) {
        put(key, value);
    }

    public void setLong(String key, long value) {
        put(key, value);
    }

    public void setValue(String key, String value) {
        put(key, value);
    }
}
