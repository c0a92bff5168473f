// Stand-in for Google Analytics' Tracker: keeps the screen name and fields it is given and accepts hits without sending them.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("tracking_id", trackingId);
    }

    /** Sets the screen name. */
    public void a(String screenName) {
        fields.put("screen_name", screenName);
    }

    /** Sets a field sent with later hits. */
    public void a(String key, String value) {
        fields.put(key, value);
    }

    /** Sends a hit: accepted, nothing leaves the device. */
    public void a(Map<String, String> hit) {
    }
}
