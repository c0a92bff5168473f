/*
 * Gives a date pattern: year-month-day, a literal T, the time with milliseconds, then the zone
 * name.
 */
package com.ralrono.di.modules;

public class DateFormatModule {
    public  String provideDateFormat() {
        return "yyyy-MM-dd'T'HH:mm:ss.SSSz";
    }
}
