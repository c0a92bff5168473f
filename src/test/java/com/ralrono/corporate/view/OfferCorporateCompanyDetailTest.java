/*
 * Checks where a corporate offer delivers. On the first visit the saved company's office is picked
 * from the address list and stored as a new address of the user's own. On the second visit an
 * address added in the picker replaces it. Each screen is started by hand from the intent its
 * caller recorded, through nextScreen, start and returnResult in that order, and the outcome is
 * read from prefs after the offer screen finishes.
 */
package com.ralrono.corporate.view;

import static com.ralrono.location.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralrono.AppTest;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.corporate.model.Company;
import com.ralrono.location.ShadowDeviceGeocoder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The delivery address of a corporate offer: the company's office, or one the user adds. */
@Config(shadows = ShadowDeviceGeocoder.class)
public class OfferCorporateCompanyDetailTest extends AppTest {

    @Test
    public void theOfficeIsTakenAsTheUsersOwnAddressOrANewOneIsAdded() throws Exception {
        // The area is chosen near the office's coordinates; location lookups go to
        // ShadowDeviceGeocoder through the Config annotation.
        areaChosenBefore(18.5362, 73.894);
        signIn();
        companyChosenBefore(1, "TechCorp Solutions");
        // With a company already saved, the offer opens on its office address without a search.
        final QuickView offer = (QuickView) start(OfferCorporateSearchCompanyTest.corporateOffer()).get();
        waitUntil(() -> shows(offer, "5th Floor, TechCorp Tower, Nagar Road, Viman Nagar, Pune East"));

        click(offer.findViewById(R.id.tvSelectAddress));
        ShadowActivity.IntentForResult select = nextScreen(offer);
        final QuickView picker = (QuickView) start(select.intent).get();
        waitUntil(() -> shows(picker, "5th Floor, TechCorp Tower"));
        click(picker, "5th Floor, TechCorp Tower");
        returnResult(offer, select, picker);
        waitUntil(() -> offer.findViewById(R.id.coordinatorLayout).isShown());
        click(offer.findViewById(R.id.btn_go));
        waitUntil(offer::isFinishing);
        long ownCopy = prefs().getLong("corporate_address_id");
        // Picking the office stores a copy, so the kept id is not the office's own id 2.
        assertNotEquals("the office is saved as the user's own address", 2L, ownCopy);

        final QuickView again = (QuickView) start(OfferCorporateSearchCompanyTest.corporateOffer()).get();
        waitUntil(() -> shows(again, "5th Floor, TechCorp Tower, Nagar Road"));
        click(again.findViewById(R.id.tvSelectAddress));
        select = nextScreen(again);
        final QuickView picker2 = (QuickView) start(select.intent).get();
        waitUntil(() -> shows(picker2, "5th Floor, TechCorp Tower"));
        addAddress(picker2, 107, "Desk 12, Tower B", "Gate 2");
        returnResult(again, select, picker2);

        waitUntil(() -> shows(again, "Desk 12, Tower B, Viman Nagar, Pune East"));     // pinned where the office is
        click(again.findViewById(R.id.btn_go));
        waitUntil(again::isFinishing);
        // The added address is newer than the copy, so its id is larger.
        assertTrue(prefs().getLong("corporate_address_id") > ownCopy);
        // The second line of selected_display_name holds the first line of the chosen address.
        assertEquals("Desk 12, Tower B", prefs().getString("selected_display_name").split("\n")[1]);
    }

    /** The company chosen in an earlier session, stored as the offer stores it. */
    private static void companyChosenBefore(long id, String name) {
        // Only id and name are set before saveCompany writes the company to the app database.
        Company company = new Company();
        company.id = id;
        company.name = name;
        Company.saveCompany(company, db());
    }
}
