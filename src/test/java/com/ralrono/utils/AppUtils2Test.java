/*
 * Robolectric tests of AppUtils2's helpers: comparing dates by calendar day only, parsing server
 * dates with a fallback to today, choosing the daily menu date from AppPreferences, and checking
 * text and email input.
 */
package com.ralrono.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtils2Test {

    @Test
    public void datesCompareByDayOnly() {
        // 8:00 and 23:30 on the same day must compare equal, while 00:10 the next day, only 40
        // minutes after 23:30, must compare later, so the time of day must not count.
        Calendar morning = new GregorianCalendar(2024, Calendar.MARCH, 5, 8, 0);
        Calendar night = new GregorianCalendar(2024, Calendar.MARCH, 5, 23, 30);
        Calendar nextDay = new GregorianCalendar(2024, Calendar.MARCH, 6, 0, 10);

        assertEquals(0, AppUtils2.compareDates(morning.getTime(), night.getTime()));
        assertTrue(AppUtils2.compareDates(night.getTime(), nextDay.getTime()) < 0);
        assertTrue(AppUtils2.compareDates(nextDay.getTime(), morning.getTime()) > 0);
    }

    @Test
    public void serverDatesAreParsedAndBadOnesGiveToday() {
        Calendar parsed = AppUtils2.parseDate("2024-03-05");
        // Calendar months are zero-based, so the month is checked against Calendar.MARCH and not
        // against 3.
        assertEquals(2024, parsed.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, parsed.get(Calendar.MONTH));
        assertEquals(5, parsed.get(Calendar.DAY_OF_MONTH));

        Calendar today = Calendar.getInstance();
        // "5 March" is not in year-month-day form, so parseDate must give today; comparing by day
        // only keeps this check from depending on the clock time of the run.
        assertEquals(0, AppUtils2.compareDates(AppUtils2.parseDate("5 March").getTime(), today.getTime()));
    }

    @Test
    public void menuDateComesFromTheSavedDateThenTheServerTime() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        Calendar serverNow = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0);
        AppUtils2.setCurrentTime(serverNow.getTime(), prefs);
        // The expected string is the server time's day in year-month-day form; its hour, 10:00, is
        // dropped.
        assertEquals("2024-03-05", AppUtils2.getDailyMenuDateString(prefs));

        // A saved menu date must win over the server time set above, so the string moves to the
        // 7th although the server time stays on the 5th.
        AppUtils2.setDailyMenuDate(new GregorianCalendar(2024, Calendar.MARCH, 7).getTime(), prefs);
        assertEquals("2024-03-07", AppUtils2.getDailyMenuDateString(prefs));
    }

    @Test
    public void textAndEmailValidation() {
        assertFalse(AppUtils2.isValidText(null));
        assertFalse(AppUtils2.isValidText(""));
        // The literal word null, in any case, counts as no text, and valueOrNA turns it into NA.
        assertFalse(AppUtils2.isValidText("NULL"));
        assertTrue(AppUtils2.isValidText("Soup"));
        assertEquals("NA", AppUtils2.valueOrNA("null"));

        assertTrue(AppUtils2.isValidEmail("a.b@mail.example"));
        // A domain without a dot and a local part containing a space must both be rejected.
        assertFalse(AppUtils2.isValidEmail("a.b@mail"));
        assertFalse(AppUtils2.isValidEmail("a b@mail.example"));
    }
}
