/*
 * Converts between Date and the server's UTC string form. Writing always uses HT_DATETIME_FORMAT;
 * reading tries each PARSE_FORMATS pattern in order and returns the first that parses. A new
 * SimpleDateFormat is built on every call, because one instance must not be used from several
 * threads at once.
 */
package com.dranetec.lib.internal.common.util;

import com.dranetec.lib.internal.common.logging.HTLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times exchanged with the server are ISO 8601 strings in UTC with milliseconds, e.g.
 * "2017-06-01T10:15:30.000Z".
 */
public class DateTimeUtility {

    private static final String TAG = DateTimeUtility.class.getSimpleName();

    public static final String HT_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Formats also accepted when reading: without milliseconds, and with a numeric zone offset.
     */
    private static final String[] PARSE_FORMATS = {
            HT_DATETIME_FORMAT,
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ"
    };

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // The quoted 'Z' in the patterns is only a literal, so this time zone is what makes such
        // strings read and write as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Returns null for a null date.
     */
    public static String getFormattedTime(Date date) {
        if (date == null) {
            return null;
        }
        return utcFormat(HT_DATETIME_FORMAT).format(date);
    }

    public static String getCurrentTime() {
        return getFormattedTime(new Date());
    }

    /**
     * Parses a server time. A null, empty or unreadable string gives the current time, so callers
     * comparing dates always get a value.
     */
    public static Date getFormattedDate(String time) {
        if (!HTTextUtils.isEmpty(time)) {
            // A "+05:30" style offset is turned into "+0530" for SimpleDateFormat's Z.
            String text = time.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            for (String pattern : PARSE_FORMATS) {
                try {
                    // The first pattern that parses wins, so each form with milliseconds is tried
                    // before the same form without them.
                    return utcFormat(pattern).parse(text);
                } catch (ParseException ignored) {
                }
            }
            HTLog.e(TAG, "Unable to parse time: " + time);
        }
        return new Date();
    }
}
