package com.ralrono.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyFactoryNameGivesTheSameStore() {
        AppPreferences.getInstance(context).put("UserId", "42");

        assertSame(AppPreferences.getInstance(context), AppPreferences.get(context));
        assertSame(AppPreferences.getInstance(context), AppPreferences.from(context));
        assertSame(AppPreferences.getInstance(context), AppPreferences.getPrefs(context));
        assertSame(AppPreferences.getInstance(context), AppPreferences.forContext(context));
        assertEquals("42", AppPreferences.getPrefs(context).getValue("UserId"));
        assertEquals("42", AppPreferences.forContext(context).get("UserId", ""));
    }

    @Test
    public void valuesAreReadWhateverTypeTheyWereWrittenWith() {
        AppPreferences prefs = AppPreferences.from(context);
        prefs.put("corporate_address_id", 7);          // written as an int, read as a long
        prefs.setLong("daily_menu_date", 1500L);
        prefs.set("id", "12");                         // locality id kept as text

        assertEquals(7L, prefs.getLong("corporate_address_id"));
        assertEquals(1500, prefs.getInt("daily_menu_date"));
        assertEquals(12, prefs.getIntPref("id"));
        assertEquals("", prefs.getString("never_written"));
        assertTrue(prefs.get("app_rating_previously_opened", true));
    }
}
