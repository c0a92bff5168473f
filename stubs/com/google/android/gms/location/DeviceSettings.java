// Part of the Google Play services location stand-in: the device's fixed position and activity, read from the data file device.json at the root of stubs/ (on the class path).
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class DeviceSettings {

    private static final String FILE = "/device.json";
    private static JSONObject settings;

    private DeviceSettings() {
    }

    /** A fix at the device's position, stamped now. */
    static Location location() {
        JSONObject s = settings();
        Location location = new Location(s.optString("provider", "fused"));
        location.setLatitude(s.optDouble("latitude"));
        location.setLongitude(s.optDouble("longitude"));
        location.setAccuracy((float) s.optDouble("accuracy_m", 10));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** What the device is doing, e.g. "still". */
    static String activity() {
        return settings().optString("activity", "still");
    }

    private static synchronized JSONObject settings() {
        if (settings == null) {
            InputStream in = DeviceSettings.class.getResourceAsStream(FILE);
            if (in == null) {
                throw new IllegalStateException(FILE + " is not on the class path");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                settings = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read " + FILE, e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return settings;
    }
}
