/*
 * Saves AppSettings into a RalroNoDbHelper database and reads each value back through its static
 * getters, including the defaults returned when nothing was saved. The plain Application config
 * keeps the app's own startup out of these tests.
 */
package com.ralrono.splashscreen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrono.database.RalroNoDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsTest {

    /**
     * Each test gets a new Robolectric application, so every test starts with a new database.
     */
    private final RalroNoDbHelper db = new RalroNoDbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void savedSettingsAreReadBack() {
        AppSettings settings = new AppSettings();
        settings.contactPhone = "080-1234";
        settings.codPaymentMethodId = "3";
        settings.cutleryFeature = true;
        settings.holaMoneyEnabled = false;
        settings.browniePointsLimit = 500;
        AppSettings.saveSettings(settings, db);

        assertEquals("080-1234", AppSettings.getContactPhone(db));
        // The payment method id is stored as the string "3" and read back as the int 3.
        assertEquals(3, AppSettings.getCodPaymentMethodId(db));
        assertTrue(AppSettings.isCutleryFeatureEnabled(db));
        assertFalse(AppSettings.isHolaMoneyEnabled(db));
        assertEquals(500, AppSettings.getBrowniePointsLimit(db));
    }

    @Test
    public void missingSettingsFallBackToDefaults() {
        // Saving null stores no values, so every getter returns its default.
        AppSettings.saveSettings(null, db);

        assertEquals("", AppSettings.getContactEmail(db));
        assertEquals(-1, AppSettings.getWalletPaymentMethodId(db));
        assertEquals("skippable", AppSettings.getOrderReviewSettings(db));
        assertEquals("http://blog.sample.example", AppSettings.getBlogLink(db));
    }
}
