// Stand-in for the AppsFlyer SDK's AppsFlyerLib: accepts setup and the user id; nothing leaves the device.
package com.appsflyer;

import android.app.Application;

public final class AppsFlyerLib extends i {

    private static AppsFlyerLib instance;

    private String gcmProjectNumber;
    private boolean tracking;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /** Sets the push sender (GCM project number). */
    public void a(String projectNumber) {
        gcmProjectNumber = projectNumber;
    }

    /**
     * Ignores both arguments and only sets a flag; the SDK starts reporting sessions here.
     */
    public void startTracking(Application application, String devKey) {
        tracking = true;
    }

    public void setCustomerUserId(String userId) {
        b(userId);
    }
}
