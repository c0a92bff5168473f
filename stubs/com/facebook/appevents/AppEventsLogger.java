// Stand-in for the Facebook SDK's AppEventsLogger: accepts app events; nothing leaves the device.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /** A logger. */
    public static AppEventsLogger a(Context context) {
        return new AppEventsLogger();
    }

    /** Starts logging the app's activations. */
    public static void a(Application application) {
    }

    /** Logs an event. */
    public void a(String eventName, Bundle parameters) {
    }

    /** Logs an event with a value to sum. */
    public void a(String eventName, double valueToSum, Bundle parameters) {
    }
}
