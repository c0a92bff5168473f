/*
 * Registers a company that the search cannot find. Typing an unknown name reveals a form, and the
 * form is checked on register. The office's area comes from a map screen, after which the new
 * company backs the corporate offer. Intro, search and map run as separate activities, each
 * started from the intent its caller recorded and closed with returnResult in that order.
 * corporateOffer builds the intent these corporate tests share.
 */
package com.ralrono.corporate.view;

import static com.ralrono.location.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrono.AppTest;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.RalronoApp;
import com.ralrono.location.ShadowDeviceGeocoder;
import com.ralrono.location.view.LocateOnMapActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A company that is not listed is registered from the search screen. */
@Config(shadows = ShadowDeviceGeocoder.class)
public class OfferCorporateSearchCompanyTest extends AppTest {

    @Test
    public void anUnlistedCompanyIsRegisteredAndRemembered() throws Exception {
        areaChosenBefore(18.5362, 73.894);
        signIn();
        final QuickView intro = (QuickView) start(corporateOffer()).get();
        waitUntil(() -> shows(intro, "GET STARTED"));
        click(intro.findViewById(R.id.tvGetStarted));
        ShadowActivity.IntentForResult search = nextScreen(intro);
        final QuickView companies = (QuickView) start(search.intent).get();
        waitUntil(() -> shows(companies, "TechCorp Solutions"));
        type(companies, R.id.edt_search, "Acme");
        // A search with no match brings up the company detail form.
        waitUntil(() -> companies.findViewById(R.id.rl_company_detail_form).isShown());

        type(companies, R.id.edtCompanyName, "Acme Labs");
        type(companies, R.id.edtCompanyWebsite, "acme");
        type(companies, R.id.edtOfficeAddress, "3rd Floor, Acme House");
        type(companies, R.id.edtOfficeLandmark, "Near the bridge");
        click(companies.findViewById(R.id.btn_register));
        waitUntil(() -> true);
        // A website without a domain is rejected: register shows the website message and the
        // screen stays open.
        assertTrue(shows(companies, companies.getString(R.string.MSG_VALID_website)));
        assertFalse(companies.isFinishing());

        // Tapping the pincode field opens the map picker, where the shadowed geocoder names the
        // street from the coordinates, given to four decimals.
        click(companies.findViewById(R.id.edtOfficePincode));
        ShadowActivity.IntentForResult pick = nextScreen(companies);
        final LocateOnMapActivity map = (LocateOnMapActivity) start(pick.intent).get();
        waitUntil(() -> shows(map, "Street at 18.5362, 73.8940"));
        click(map.findViewById(R.id.tvBrowseMenu));
        waitUntil(map::isFinishing);
        returnResult(companies, pick, map);
        // The map's result fills the pincode field with the area name rather than a number.
        assertEquals("Koregaon Park", text(companies, R.id.edtOfficePincode));
        type(companies, R.id.edtCompanyWebsite, "www.acme.example");
        click(companies.findViewById(R.id.btn_register));
        // With a valid website and the area set, register closes the search screen.
        waitUntil(companies::isFinishing);
        returnResult(intro, search, companies);

        waitUntil(() -> shows(intro, "3rd Floor, Acme House, Koregaon Park, Pune East"));
        assertTrue(shows(intro, "Acme Labs Discount"));
        // The intro shows the new office address joined with area and city, and notes that the
        // offer is not set up yet.
        assertTrue(shows(intro, "Your company's offer is being set up."));

        final QuickView again = (QuickView) start(corporateOffer()).get();
        // A fresh start of the offer shows the same address, so the registration was stored.
        waitUntil(() -> shows(again, "3rd Floor, Acme House, Koregaon Park, Pune East"));
    }

    /** The corporate offer as the drawer opens it. */
    static Intent corporateOffer() {
        // Mirrors the extras the drawer puts on the intent; url and data carry the same address.
        Intent intent = new Intent(RalronoApp.getInstance(), QuickView.class);
        intent.putExtra("QuickView", 105);
        intent.putExtra("HeaderTitle", "Corporate Offers");
        intent.putExtra("url", "https://www.mealapp.example/corporate");
        intent.putExtra("data", "https://www.mealapp.example/corporate");
        return intent;
    }
}
