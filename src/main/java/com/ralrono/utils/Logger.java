/*
 * Thin wrappers over android.util.Log. The debug names all end in d, the error names end in e, and
 * info goes straight to Log.i. Every message passes through String.valueOf, so a null message is
 * logged as the text "null".
 */
package com.ralrono.utils;

import android.util.Log;

/**
 * The app's log: debug, info, warning and error lines, each level under a few names.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        d(tag, message);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    /**
     * Unlike the other debug names, this one also logs the throwable's stack trace.
     */
    public static void log(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void logMessage(String tag, String message) {
        d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * The throwable overloads of error, logError and logException all end here.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }

    public static void logError(String tag, String message) {
        e(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }
}
