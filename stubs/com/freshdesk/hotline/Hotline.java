// Stand-in for Hotline (in-app support chat): accepts its setup, the push token and its push messages (those whose "source" is "hotline"); shows nothing.
package com.freshdesk.hotline;

import android.content.Context;
import android.os.Bundle;

public final class Hotline {

    private static Hotline instance;

    private HotlineConfig config;
    private HotlineNotificationConfig notificationConfig;
    private String pushToken;

    private Hotline() {
    }

    public static synchronized Hotline getInstance(Context context) {
        if (instance == null) {
            instance = new Hotline();
        }
        return instance;
    }

    /** Whether a push message is Hotline's own. */
    public static boolean isHotlineNotification(Bundle data) {
        return data != null && "hotline".equals(data.getString("source"));
    }

    public synchronized void init(HotlineConfig config) {
        this.config = config;
    }

    public synchronized void setNotificationConfig(HotlineNotificationConfig config) {
        this.notificationConfig = config;
    }

    public synchronized void updateGcmRegistrationToken(String token) {
        this.pushToken = token;
    }

    /** Takes a Hotline push message; the stand-in shows nothing for it. */
    public void handleGcmMessage(Bundle data) {
    }
}
