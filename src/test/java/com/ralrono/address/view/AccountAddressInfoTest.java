/*
 * Drives the address book screens end to end under Robolectric, with the device geocoder shadowed.
 * Each test sets a delivery position, signs in, opens the book (a QuickView) and waits for the
 * seeded address before doing anything. A screen started for a result is caught with nextScreen
 * and built from its intent with start. Its outcome goes back with returnResult in the order the
 * app sees it: map to form, then form to book. The addresses live on the backend, so the final
 * checks reopen the book and expect the same list, which shows a change was sent or, in the
 * validation test, that nothing was.
 */
package com.ralrono.address.view;

import static com.ralrono.location.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.RalronoApp;
import com.ralrono.location.ShadowDeviceGeocoder;
import com.ralrono.location.view.LocateOnMapActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The address book (drawer item "Address Book"): list, add, edit and delete, kept by the backend. */
@Config(shadows = ShadowDeviceGeocoder.class)
public class AccountAddressInfoTest extends AppTest {

    /** An address added from the address book, its spot pinned on the map. */
    @Test
    public void anAddressIsAddedFromTheAddressBook() throws Exception {
        areaChosenBefore(18.5362, 73.894);
        signIn();
        HomeActivity home = launchHome().get();
        // The book is reached through the home screen's drawer here; the other tests build the
        // same intent directly with addressBook().
        final QuickView book = (QuickView) start(openFromDrawer(home, null, "Address Book").intent).get();
        // The list fills in later, so the test polls for the seeded address before tapping;
        // tapping earlier would act on an empty list.
        waitUntil(() -> shows(book, "12 Lane 6, Koregaon Park"));

        click(book.findViewById(R.id.fab));
        // The IntentForResult is kept so that its request code goes with the form's result when
        // that result is handed back to the book.
        ShadowActivity.IntentForResult add = nextScreen(book);
        final QuickView form = (QuickView) start(add.intent).get();
        // A new address form starts the map picker as soon as it is created, with no tap, so the
        // started intent is read right away.
        ShadowActivity.IntentForResult pick = nextScreen(form);
        final LocateOnMapActivity map = (LocateOnMapActivity) start(pick.intent).get();
        waitUntil(() -> shows(map, "Street at 18.5370, 73.8930"));     // the saved address, the home screen's area
        assertTrue(shows(map, "PICK THIS LOCATION"));
        // tvBrowseMenu is the "PICK THIS LOCATION" control. Tapping it finishes the map, and the
        // map's result must reach the form before the form's fields are checked.
        click(map.findViewById(R.id.tvBrowseMenu));
        waitUntil(map::isFinishing);
        returnResult(form, pick, map);

        // The pincode field shows the area name rather than a number, and name and mobile come
        // prefilled with the seed user's values.
        assertEquals("Koregaon Park", text(form, R.id.edtPincode));
        assertEquals("Asha Patil", text(form, R.id.edtName));
        assertEquals("9876543210", text(form, R.id.edtMobile));
        // The address label is picked by its visible text; the book later shows that label in the
        // card's address_name.
        click(form, "Office");
        type(form, R.id.edtAddress, "Flat 3, Blue Ridge");
        type(form, R.id.edtLandmark, "Near the park");
        click(form.findViewById(R.id.btn_save));
        waitUntil(form::isFinishing);
        returnResult(book, add, form);

        waitUntil(() -> shows(book, "Flat 3, Blue Ridge"));
        assertTrue(shows(book, "Address created successfully!"));
        // card climbs from the new address text to its own CardView, so the label is read from
        // that card and not from the seeded one.
        assertEquals("Office", textIn(card(book, "Flat 3, Blue Ridge"), R.id.address_name));
        assertTrue(shows(book, "12 Lane 6, Koregaon Park"));
    }

    @Test
    public void anAddressIsEditedAndDeleted() throws Exception {
        areaChosenBefore(18.5362, 73.894);
        signIn();
        // Opens the book straight from addressBook(), skipping the home screen and the drawer.
        final QuickView book = (QuickView) start(addressBook()).get();
        waitUntil(() -> shows(book, "12 Lane 6, Koregaon Park"));

        // The edit button is taken from the card that holds the seeded address, so the form opens
        // filled with that address.
        click(card(book, "12 Lane 6, Koregaon Park").findViewById(R.id.edit_address));
        ShadowActivity.IntentForResult edit = nextScreen(book);
        final QuickView form = (QuickView) start(edit.intent).get();
        assertEquals("Near Osho Garden", text(form, R.id.edtLandmark));
        // The save button carries the update label, which marks the form as editing rather than
        // adding.
        assertEquals(form.getString(R.string.button_update), text(form, R.id.btn_save));
        // For a saved address, tapping the area field starts no screen, so the area cannot be
        // changed here.
        click(form.findViewById(R.id.edtPincode));
        assertFalse("the area of a saved address stays", hasNextScreen(form));
        type(form, R.id.edtLandmark, "Opposite the lake");
        click(form.findViewById(R.id.btn_save));
        waitUntil(form::isFinishing);
        returnResult(book, edit, form);
        waitUntil(() -> shows(book, "Opposite the lake"));
        assertTrue(shows(book, "Address updated successfully!"));

        // Delete asks first. The latest dialog is that confirmation, and its positive button sends
        // the delete.
        click(card(book, "12 Lane 6, Koregaon Park").findViewById(R.id.delete_address));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !shows(book, "12 Lane 6, Koregaon Park"));
        assertTrue(shows(book, "Address deleted."));
        // With its only address gone, the book shows its empty view, defult_view.
        assertTrue(book.findViewById(R.id.defult_view).isShown());

        // kept by the backend: the book shows the same when opened again
        final QuickView again = (QuickView) start(addressBook()).get();
        // A fresh book shows the empty view too, so the delete reached the backend and not just
        // the list on screen.
        waitUntil(() -> again.findViewById(R.id.defult_view).isShown());
    }

    /** A new address needs a spot on the map, and every field filled in before it is sent. */
    @Test
    public void aNewAddressNeedsASpotAndEveryField() throws Exception {
        areaChosenBefore(18.5362, 73.894);
        signIn();
        final QuickView book = (QuickView) start(addressBook()).get();
        waitUntil(() -> shows(book, "12 Lane 6, Koregaon Park"));
        click(book.findViewById(R.id.fab));
        // The add intent is kept so the form can be started twice: once to back out of the map,
        // once to fill it in.
        Intent addIntent = nextScreen(book).intent;

        final QuickView leftMap = (QuickView) start(addIntent).get();
        ShadowActivity.IntentForResult pick = nextScreen(leftMap);
        LocateOnMapActivity map = (LocateOnMapActivity) start(pick.intent).get();
        // Backing out of the map returns no spot, and the form then finishes itself.
        map.onBackPressed();
        returnResult(leftMap, pick, map);
        assertTrue("without a spot the form closes", leftMap.isFinishing());

        final QuickView form = (QuickView) start(addIntent).get();
        pick = nextScreen(form);
        map = (LocateOnMapActivity) start(pick.intent).get();
        // A final copy is needed because map is reassigned, and a lambda can only capture a
        // variable that is effectively final.
        final LocateOnMapActivity shownMap = map;
        waitUntil(() -> shows(shownMap, "Street at"));
        click(map.findViewById(R.id.tvBrowseMenu));
        waitUntil(map::isFinishing);
        returnResult(form, pick, map);
        // The landmark is left empty and the mobile has only five digits. The first save reports
        // the landmark; once that is filled, the second save reports the mobile. The checks
        // therefore run one at a time, in that order.
        type(form, R.id.edtAddress, "Flat 3, Blue Ridge");
        type(form, R.id.edtMobile, "98765");
        click(form.findViewById(R.id.btn_save));
        waitUntil(() -> true);
        assertTrue(shows(form, form.getString(R.string.MSG_ENTER_landmark)));
        type(form, R.id.edtLandmark, "Near the park");
        click(form.findViewById(R.id.btn_save));
        waitUntil(() -> true);
        assertTrue(shows(form, form.getString(R.string.MSG_VALID_MOBILE)));
        // A failing save keeps the form open.
        assertFalse(form.isFinishing());

        final QuickView again = (QuickView) start(addressBook()).get();
        waitUntil(() -> shows(again, "12 Lane 6, Koregaon Park"));
        // Reopening the book shows only the seeded address, so neither failing save reached the
        // backend.
        assertFalse("nothing was sent", shows(again, "Blue Ridge"));
    }

    /** The address book as the drawer opens it. */
    private static Intent addressBook() {
        // Sets the same extras the drawer gives the book: the screen number, the header, and one
        // page address under both url and data.
        Intent intent = new Intent(RalronoApp.getInstance(), QuickView.class);
        intent.putExtra("QuickView", 8);
        intent.putExtra("HeaderTitle", "Address Book");
        intent.putExtra("url", "https://www.mealapp.example/address-book");
        intent.putExtra("data", "https://www.mealapp.example/address-book");
        return intent;
    }

    /**
     * Walks up the parents from the view that shows the text to the nearest CardView. If the text
     * is in no card, the walk runs past the view tree and ends in an exception.
     */
    private static View card(QuickView book, String text) {
        View view = find(book, text);
        while (!(view instanceof CardView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String textIn(View view, int id) {
        // Searches only inside the given view, which keeps the lookup to one card.
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
