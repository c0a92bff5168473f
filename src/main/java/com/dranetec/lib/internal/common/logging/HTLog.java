/*
 * Static wrapper over android.util.Log with one process-wide threshold shared by every caller;
 * each level method compares that threshold with its own Log constant before writing.
 */
package com.dranetec.lib.internal.common.logging;

import android.util.Log;

/**
 * The library's log. Messages go to the Android log under "DraneTec:" plus the given tag. Info and
 * warning messages are written only at or above the level set with setLogLevel (warnings by
 * default, so info is off until DraneTec.enableDebugLogging lowers it); errors are always written.
 */
public class HTLog {

    private static final String TAG_PREFIX = "DraneTec:";

    /**
     * Lower values write more: Log.DEBUG is 3, INFO 4 and WARN 5. With the default WARN, i() and
     * a() are suppressed and w() is written.
     */
    private static int logLevel = Log.WARN;

    /**
     * Takes an android.util.Log level, e.g. Log.VERBOSE to write everything.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void i(String tag, String message) {
        if (logLevel <= Log.INFO) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.i(TAG_PREFIX + tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (logLevel <= Log.WARN) {
            Log.w(TAG_PREFIX + tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        Log.e(TAG_PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(TAG_PREFIX + tag, String.valueOf(message), throwable);
    }

    /**
     * Analytics line (e.g. when a tracked point is displayed), written at debug level.
     */
    public static void a(String message) {
        if (logLevel <= Log.DEBUG) {
            Log.d(TAG_PREFIX + "Analytics", String.valueOf(message));
        }
    }
}
