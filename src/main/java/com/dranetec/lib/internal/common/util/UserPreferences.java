/*
 * Wraps one private SharedPreferences file that holds the user id, tracking flags, mock-location
 * settings and the last stop, location and activity. Primitive values use typed getters and
 * setters. Object values go through read and write, which use the shared HTGson instance, so dates
 * are stored in the network format. Every setter uses apply(), which updates memory at once and
 * writes to disk later without blocking the caller.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranetec.lib.internal.common.HTConstants;
import com.dranetec.lib.internal.common.network.HTGson;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.models.DraneTecLocation;
import com.google.gson.JsonParseException;

/**
 * The library's stored state, kept in the shared preferences file HTConstants.HT_SHARED_PREFS_KEY.
 * Objects are stored as JSON; a value that no longer reads back counts as absent.
 */
public class UserPreferences {

    private static final String TAG = UserPreferences.class.getSimpleName();

    /**
     * These key strings are what is stored on the device; renaming one makes the value saved under
     * the old key unreachable.
     */
    private static final String USER_ID_KEY = "com.dranetec:UserID";
    private static final String IS_TRACKING_KEY = "com.dranetec:IsTracking";
    private static final String IS_MOCK_TRACKING_KEY = "com.dranetec:IsMockTracking";
    private static final String MOCK_LOCATION_ENABLED_KEY = "com.dranetec:MockLocationEnabled";
    private static final String MOCK_LOCATIONS_KEY = "com.dranetec:MockLocations";
    private static final String USER_STOP_KEY = "com.dranetec:UserStop";
    private static final String LAST_LOCATION_KEY = "com.dranetec:LastLocation";
    private static final String LAST_ACTIVITY_KEY = "com.dranetec:LastActivity";
    private static final String LAST_ACTIVITY_CONFIDENCE_KEY = "com.dranetec:LastActivityConfidence";
    private static final String NOTIFICATION_DISABLED_KEY = "com.dranetec:PersistentNotificationDisabled";

    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        // Within a process, every call for the same file name returns one shared SharedPreferences
        // object, so separate UserPreferences instances see each other's writes.
        preferences = context.getSharedPreferences(HTConstants.HT_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        // Null until a user id has been stored.
        return preferences.getString(USER_ID_KEY, null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(USER_ID_KEY, userId).apply();
    }

    public boolean isTracking() {
        // Every flag defaults to false, so a fresh install reads as not tracking, with mock
        // tracking and mock locations off and the persistent notification not disabled.
        return preferences.getBoolean(IS_TRACKING_KEY, false);
    }

    public void setTracking(boolean tracking) {
        preferences.edit().putBoolean(IS_TRACKING_KEY, tracking).apply();
    }

    public boolean isMockTracking() {
        return preferences.getBoolean(IS_MOCK_TRACKING_KEY, false);
    }

    public void setMockTracking(boolean mockTracking) {
        preferences.edit().putBoolean(IS_MOCK_TRACKING_KEY, mockTracking).apply();
    }

    public boolean isMockLocationEnabled() {
        return preferences.getBoolean(MOCK_LOCATION_ENABLED_KEY, false);
    }

    public void setMockLocationEnabled(boolean enabled) {
        preferences.edit().putBoolean(MOCK_LOCATION_ENABLED_KEY, enabled).apply();
    }

    public boolean isPersistentNotificationDisabled() {
        return preferences.getBoolean(NOTIFICATION_DISABLED_KEY, false);
    }

    public void setPersistentNotificationDisabled(boolean disabled) {
        preferences.edit().putBoolean(NOTIFICATION_DISABLED_KEY, disabled).apply();
    }

    public MockLocations getMockLocations() {
        return read(MOCK_LOCATIONS_KEY, MockLocations.class);
    }

    /**
     * Null clears the stored points.
     */
    public void setMockLocations(MockLocations mockLocations) {
        write(MOCK_LOCATIONS_KEY, mockLocations);
    }

    public DraneTecStop getUserStop() {
        return read(USER_STOP_KEY, DraneTecStop.class);
    }

    /**
     * Null clears the stored stop.
     */
    public void setUserStop(DraneTecStop userStop) {
        write(USER_STOP_KEY, userStop);
    }

    public DraneTecLocation getLastLocation() {
        return read(LAST_LOCATION_KEY, DraneTecLocation.class);
    }

    public void setLastLocation(DraneTecLocation location) {
        write(LAST_LOCATION_KEY, location);
    }

    public String getLastRecordedActivity() {
        return preferences.getString(LAST_ACTIVITY_KEY, null);
    }

    /**
     * The activity and its confidence are written in one edit so that they change together; only
     * the activity has a getter here.
     */
    public void setLastRecordedActivity(String activity, int confidence) {
        preferences.edit()
                .putString(LAST_ACTIVITY_KEY, activity)
                .putInt(LAST_ACTIVITY_CONFIDENCE_KEY, confidence)
                .apply();
    }

    private <T> T read(String key, Class<T> type) {
        // A missing key gives null without calling Gson.
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return HTGson.gson().fromJson(json, type);
        } catch (JsonParseException e) {
            // A stored value whose JSON no longer fits the class, e.g. a field whose type changed,
            // is logged and reported as absent; it stays in the file until it is overwritten.
            com.dranetec.lib.internal.common.logging.HTLog.e(TAG, "Stored " + key + " is unreadable: " + e);
            return null;
        }
    }

    private void write(String key, Object value) {
        // Writing null removes the key, so the getter then returns null instead of reading a
        // stored JSON null.
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            // Serialization follows HTGson's rules, so fields marked @Expose(serialize = false)
            // are not stored and dates are saved as UTC strings.
            preferences.edit().putString(key, HTGson.gson().toJson(value)).apply();
        }
    }
}
