/*
 * Static values read across the app: the tracking key, SimpleDateFormat instances for server dates
 * and alarm times, and a few flags and delays kept as public static fields.
 */
package com.ralrono.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Keys, shared formats and app-wide flags.
 */
public class ApiKeys {

    /** Publishable key of the live-tracking library (DraneTec). */
    private static final String TRACKING_API_KEY = "pk_ralrono_tracking";

    /** Server dates ("yyyy-MM-dd"): cart dates, menu dates, tile ranges, "today". */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /** The same format; the splash screen formats "today" with it. */
    public static final SimpleDateFormat DateFormats = dateFormat;

    /** Alarm times shown with AM/PM. */
    public static final SimpleDateFormat amPmFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    /** Alarm times shown on a 24 hour clock. */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /** Alarm times as stored ("H:mm"/"HH:mm"), read back by Alarm's time setters. */
    public static final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /** Dose times written on the medicine dialog's check boxes and parsed back from them. */
    public static final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    /**
     * The same instance as displayTimeFormat, so a time written as "08:30 PM" parses back with the
     * same pattern.
     */
    public static final SimpleDateFormat parseTimeFormat = displayTimeFormat;

    /** Set while a gift-a-meal flow was entered from the cart. */
    public static boolean isFromCartFlow = false;

    /** Set once a gift-meal order has been placed. */
    public static boolean giftMealOrderPlaced = false;

    /** "data" extra of the corporate address screen. */
    public static String DATA_VALUE = "";

    /** Delay before a progress view changes its message (ms). */
    public static long messageUpdateDelay = 3000L;
    /**
     * Copied once when the class loads, so it starts at 3000 and does not follow later changes to
     * messageUpdateDelay.
     */
    public static long timeoutMillis = messageUpdateDelay;

    /**
     * Returns the publishable key of the tracking library.
     */
    public static String getApiKey() {
        return TRACKING_API_KEY;
    }

    /** Base URL of the app's backend, ending in '/': the setting backend_base_url (res/values/backend.xml). */
    public static String baseUrl() {
        // Read from the string resource on every call through the RalronoApp instance, so that
        // instance must already exist.
        return com.ralrono.RalronoApp.getInstance().getString(com.ralrono.R.string.backend_base_url);
    }
}
