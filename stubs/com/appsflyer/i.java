// Stand-in for the AppsFlyer SDK's tracker (com.appsflyer.i): accepts events, the user id and the push token; nothing leaves the device.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class i {

    String customerUserId;
    String pushToken;

    i() {
    }

    /** The instance. */
    public static i a() {
        return AppsFlyerLib.getInstance();
    }

    /** Tracks an in-app event. */
    public void a(Context context, String eventName, Map<String, Object> eventValues) {
    }

    /** Takes the push token (for uninstall tracking). */
    public void b(Context context, String token) {
        pushToken = token;
    }

    /** Sets the customer's user id. */
    public void b(String userId) {
        customerUserId = userId;
    }
}
