// Stand-in for the Facebook SDK's entry point (com.facebook.e: SDK initialisation and debug logging); accepts calls, nothing leaves the device.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

public final class e {

    private static boolean initialized;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private e() {
    }

    /** Initialises the SDK. */
    public static synchronized void a(Context context) {
        initialized = true;
    }

    /** Turns debug logging on or off. */
    public static synchronized void a(boolean enabled) {
        debugEnabled = enabled;
    }

    /** Adds a kind of debug logging. */
    public static synchronized void a(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
