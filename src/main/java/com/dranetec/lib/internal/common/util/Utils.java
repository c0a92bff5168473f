/*
 * Static helpers that share no state and can be called in any order. One reads the Android ID, one
 * builds battery request headers from the last battery broadcast, and one title-cases
 * space-separated words.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * The device's Android ID; null when the platform gives none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Battery headers for server requests, read from the sticky battery broadcast: "Battery" (0 to
     * 100) and "Battery-Charging" ("true"/"false"). Empty when the battery state is unknown.
     */
    public static Map<String, String> getBatteryHeader(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        // Registering a null receiver subscribes to nothing. It only returns the last sticky
        // battery intent, or null if none has been sent, which leaves the map empty.
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Missing extras default to -1, so this check skips the level header rather than
            // dividing by zero. For example, level 45 with scale 50 gives round(90.0), which is
            // "90".
            if (level >= 0 && scale > 0) {
                headers.put("Battery", String.valueOf(Math.round(level * 100f / scale)));
            }
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging. A missing status (-1) gives "false", so this
            // header is always present once the intent exists.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            headers.put("Battery-Charging", String.valueOf(charging));
        }
        return headers;
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest, e.g.
     * "rAVI kumar" gives "Ravi Kumar". Null and empty text are returned as given.
     */
    public static String toCamelCase(String text) {
        if (HTTextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        // Only the space character starts a new word, so a tab or newline does not: "a\tB" gives
        // "A\tb". Each character is cased on its own with the default locale, so a character whose
        // case form is longer can make the result longer than the input.
        for (char c : text.toCharArray()) {
            if (c == ' ') {
                wordStart = true;
                builder.append(c);
            } else if (wordStart) {
                builder.append(String.valueOf(c).toUpperCase(Locale.getDefault()));
                wordStart = false;
            } else {
                builder.append(String.valueOf(c).toLowerCase(Locale.getDefault()));
            }
        }
        return builder.toString();
    }
}
