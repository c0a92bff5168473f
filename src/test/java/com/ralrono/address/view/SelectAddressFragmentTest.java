/*
 * Tests the delivery address picker used at checkout: a QuickView started with a list of saved
 * addresses, and the result it hands back. checkoutAddressPicker builds that list from the
 * signed-in user's addresses on the backend and keeps only the enabled ones, so both tests must
 * sign in first. One test taps a saved address. The other adds a new one through addAddress and
 * checks that the result carries it, together with the request code the add used.
 */
package com.ralrono.address.view;

import static com.ralrono.location.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrono.AppTest;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.RalronoApp;
import com.ralrono.location.ShadowDeviceGeocoder;
import com.ralrono.location.model.Address;
import com.ralrono.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Choosing the delivery address at checkout: a saved one, or one added on the way. */
@Config(shadows = ShadowDeviceGeocoder.class)
public class SelectAddressFragmentTest extends AppTest {

    @Test
    public void aSavedAddressIsChosenAtCheckout() throws Exception {
        areaChosenBefore(18.5362, 73.894);
        signIn();
        final QuickView picker = (QuickView) start(checkoutAddressPicker()).get();
        waitUntil(() -> shows(picker, "12 Lane 6, Koregaon Park"));
        assertTrue(picker.findViewById(R.id.tvAddNewAddress).isShown());

        // Tapping a row finishes the picker at once with RESULT_OK, with the chosen Address
        // parcelled under "address".
        click(picker, "12 Lane 6, Koregaon Park");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Address chosen = shadowOf(picker).getResultIntent().getParcelableExtra("address");
        // Id 1 and pin code 411001 are the seeded address's values on the backend.
        assertEquals(1L, chosen.addressDetails.addressId);
        assertEquals(411001, chosen.locality.pinCode);
    }

    @Test
    public void anAddressAddedFromThePickerIsHandedToTheCheckout() throws Exception {
        areaChosenBefore(18.5362, 73.894);
        signIn();
        final QuickView picker = (QuickView) start(checkoutAddressPicker()).get();
        waitUntil(() -> shows(picker, "12 Lane 6, Koregaon Park"));
        // The picker's result gives the request code 11 back under add_address_request_code.
        addAddress(picker, 11, "Flat 3, Blue Ridge", "Near the park");

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(11, result.getIntExtra("add_address_request_code", 0));
        Address added = result.getParcelableExtra("data");
        assertEquals("Flat 3, Blue Ridge", added.addressDetails.address);
        // The addressJson extra holds the success message, not the address; the Address object
        // itself travels under "data".
        assertEquals("Address created successfully!", result.getStringExtra("addressJson"));
    }

    /** The Intent the checkout's address row sends (CartSummaryPresenter.openAddressPicker). */
    private static Intent checkoutAddressPicker() {
        // The request params carry the stored locality, so the area must already be chosen when
        // this runs.
        HashMap<String, String> params = AppUtils2.addLocalityParams(prefs(), db(), (HashMap) null, "api/users/{user_id}/addresses.json");
        ArrayList<Address> addresses = new ArrayList<>();
        // blockingFirst waits for the backend's reply on the test thread, so the intent holds the
        // full list before the picker starts.
        for (Address address : RalronoApp.getInstance().getAppComponent().apiService()
                .getUserAddresses(prefs().getString("UserId"), true, params).blockingFirst().addresses) {
            // Disabled addresses are dropped, so the picker is never given them.
            if (address.addressDetails.enabled) addresses.add(address);
        }
        Intent intent = new Intent(RalronoApp.getInstance(), QuickView.class);
        intent.putExtra("QuickView", 113);
        intent.putExtra("HeaderTitle", "Select Delivery Address");
        intent.putParcelableArrayListExtra("list", addresses);
        intent.putExtra("company_id", "0");
        intent.putExtra("gift_a_meal", false);
        return intent;
    }
}
