/*
 * Follows a corporate offer from the home drawer to the menu. The test opens the offer, searches
 * for a company by part of its name, and goes on with the company's coupon and office. It then
 * checks home's toolbar and prefs. Home is left while the offer runs and brought back with
 * comeBack, so the offer's result reaches home as it would reach a returning activity.
 */
package com.ralrono.corporate.view;

import static com.ralrono.location.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The corporate offer (drawer: Offers, Corporate Offers). */
public class OfferCorporateStartedTest extends AppTest {

    /** A company found by name; its offer takes the user to the menu, coupon and office kept. */
    @Test
    public void aCompanysOfferTakesTheUserToTheMenuWithItsCouponAndOffice() throws Exception {
        areaChosenBefore(18.5362, 73.894);
        signIn();
        ActivityController<HomeActivity> homeScreen = launchHome();
        final HomeActivity home = homeScreen.get();
        // openFromDrawer taps the two drawer entries and returns the intent home started; that
        // intent is then run by hand once home is left.
        ShadowActivity.IntentForResult offer = openFromDrawer(home, "Offers", "Corporate Offers");
        leave(homeScreen);
        final QuickView intro = (QuickView) start(offer.intent).get();
        waitUntil(() -> shows(intro, "Extra discount on every office delivery"));

        click(intro.findViewById(R.id.tvGetStarted));
        ShadowActivity.IntentForResult search = nextScreen(intro);
        final QuickView companies = (QuickView) start(search.intent).get();
        waitUntil(() -> shows(companies, "Lakeview Software Park"));
        type(companies, R.id.edt_search, "tech");
        // The list filters as the user types, so the test waits for a non-matching company to drop
        // out before clicking.
        waitUntil(() -> !shows(companies, "Lakeview Software Park"));
        click(companies, "TechCorp Solutions");
        returnResult(intro, search, companies);

        // The chosen company's coupon and office address show on the intro before going on.
        waitUntil(() -> shows(intro, "TECHCORP15"));
        assertTrue(shows(intro, "5th Floor, TechCorp Tower, Nagar Road, Viman Nagar, Pune East"));
        click(intro.findViewById(R.id.btn_go));
        waitUntil(intro::isFinishing);
        comeBack(homeScreen, offer, intro);

        // After coming back, home's toolbar shows the office building as title and the first
        // address lines as subtitle.
        waitUntil(() -> text(home, R.id.tv_toolbar_title).equals("TechCorp Tower"));
        assertEquals("5th Floor, TechCorp Tower, Nagar Road", text(home, R.id.tv_toolbar_subtitle));
        assertEquals("TECHCORP15", prefs().getString("CorporateCoupon"));
        assertEquals(2L, prefs().getLong("corporate_address_id"));     // TechCorp's office in the seed
        // The coupon, the office address id and the area id are all kept in prefs.
        assertEquals("103", prefs().getString("id"));                   // Viman Nagar
    }
}
