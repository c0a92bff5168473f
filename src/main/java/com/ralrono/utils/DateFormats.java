package com.ralrono.utils;

import java.text.SimpleDateFormat;

/**
 * The server's date format ("yyyy-MM-dd"), as the daily menu stores "today".
 */
public class DateFormats {

    public static final SimpleDateFormat DATE_FORMAT = ApiKeys.dateFormat;
}
