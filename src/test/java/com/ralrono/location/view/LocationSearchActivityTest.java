/*
 * Drives LocationSearchActivity, with a shadowed geocoder, through every way of choosing a
 * delivery area. Each case checks what the choice leaves behind: the "data" string in the result
 * intent, the Locality saved in the database and values in the preferences. Helpers such as
 * areaChosenBefore, signIn, addressSavedBefore and dishInCart seed the state before the screen
 * starts. Screens that it opens for a result are read from the shadow with nextScreen and run on
 * their own. Their answer is passed back with comeBack or returnResult, and then the search
 * screen's own finish is asserted.
 */
package com.ralrono.location.view;

import static com.ralrono.location.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.location.ShadowDeviceGeocoder;
import com.ralrono.location.model.Locality;
import com.ralrono.splashscreen.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the delivery area: typed search, current location, saved addresses, recent areas. */
@Config(shadows = ShadowDeviceGeocoder.class)
public class LocationSearchActivityTest extends AppTest {

    /** The first launch asks for the area; a place found by name opens its menu. */
    @Test
    public void theFirstLaunchFindsTheAreaByNameAndOpensItsMenu() throws Exception {
        // The splash runs first with nothing seeded, and the screen it starts next is the area
        // search.
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult request = nextScreen(splash.get());
        leave(splash);
        final LocationSearchActivity search = (LocationSearchActivity) start(request.intent).get();
        assertTrue(shows(search, "SELECT LOCATION"));

        type(search, R.id.search_src_text, "Phoenix");
        waitUntil(() -> shows(search, "Phoenix Marketcity, Nagar Road"));
        click(search, "Phoenix Marketcity");
        waitUntil(search::isFinishing);
        // Once the search's result reaches the splash, the splash moves on to HomeActivity.
        comeBack(splash, request, search);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The toolbar shows the area that the chosen place lies in, not the place's own name.
        waitUntil(() -> text(home, R.id.tv_toolbar_title).equals("Viman Nagar"));
    }

    @Test
    public void theDevicesLocationIsLookedUpInTheServedAreas() throws Exception {
        // With the fine-location permission granted, the pick-on-map option is answered from the
        // device's location without a map screen, so the search finishes straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationSearchActivity search = (LocationSearchActivity) start(launch()).get();

        click(search, search.getString(R.string.text_select_map));
        waitUntil(search::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("success", shadowOf(search).getResultIntent().getStringExtra("data"));
        assertEquals("Koregaon Park", Locality.loadLocality(db()).name);
        // The area's id and the spot's latitude are kept in the preferences as strings.
        assertEquals("101", prefs().getString("id"));
        assertEquals("18.54", prefs().getString("selected_latitude"));
    }

    /**
     * Saved addresses and recent areas need no look-up; the caller learns whether the parent area
     * ("success"), only the area ("refresh") or nothing ("failed") changed.
     */
    @Test
    public void savedAddressesAndRecentAreasAreChosenAsTheyAre() throws Exception {
        // The later of the two calls leaves Koregaon Park as the current area and Viman Nagar
        // among the recent ones.
        areaChosenBefore(18.5679, 73.9143);     // Viman Nagar, Pune East
        areaChosenBefore(18.5362, 73.894);      // Koregaon Park, Pune East
        signIn();
        // One intent serves all three screens below, and each starts from what the previous choice
        // stored.
        Intent intent = openAreaSearch(launchHome().get()).intent;

        final LocationSearchActivity first = (LocationSearchActivity) start(intent).get();
        waitUntil(() -> shows(first, "12 Lane 6, Koregaon Park") && shows(first, first.getString(R.string.my_address)));
        click(first, "12 Lane 6, Koregaon Park");
        waitUntil(first::isFinishing);
        // This saved address changes neither area, so the answer is "failed", yet the address is
        // still remembered as the default.
        assertEquals("failed", shadowOf(first).getResultIntent().getStringExtra("data"));
        assertEquals(1L, prefs().getLong("default_selected_address_id"));

        final LocationSearchActivity second = (LocationSearchActivity) start(intent).get();
        waitUntil(() -> shows(second, "12 Lane 6, Koregaon Park"));
        // Recent areas are listed below the saved addresses, so the list is scrolled before the
        // heading is checked.
        scrollDown(second, R.id.recycler_view);
        assertTrue(shows(second, second.getString(R.string.recently_added)));
        click(second, "Viman Nagar");
        waitUntil(second::isFinishing);
        // Viman Nagar shares the current area's parent, so only the area changes and the answer is
        // "refresh".
        assertEquals("refresh", shadowOf(second).getResultIntent().getStringExtra("data"));
        assertEquals("103", prefs().getString("id"));

        final LocationSearchActivity third = (LocationSearchActivity) start(intent).get();
        waitUntil(() -> shows(third, "12 Lane 6, Koregaon Park"));
        click(third.findViewById(R.id.action_search));
        type(third, R.id.search_src_text, "Shaniwar");
        waitUntil(() -> shows(third, "Shaniwar Wada, Shaniwar Peth"));
        // A place in another parent area changes both areas, giving "success" and a new parent id.
        click(third, "Shaniwar Wada");
        waitUntil(third::isFinishing);
        assertEquals("success", shadowOf(third).getResultIntent().getStringExtra("data"));
        assertEquals("2", prefs().getString("parent_id"));
    }

    /** Beyond the first two, saved addresses are listed on a screen of their own. */
    @Test
    public void everySavedAddressIsListedOnAScreenOfItsOwn() throws Exception {
        areaChosenBefore(18.5362, 73.894);
        signIn();
        addressSavedBefore("Work", "5th Floor, TechCorp Tower", 103);
        addressSavedBefore("Parents", "7 Model Colony", 201);
        ActivityController<LocationSearchActivity> screen = start(openAreaSearch(launchHome().get()).intent);
        final LocationSearchActivity search = screen.get();
        waitUntil(() -> shows(search, search.getString(R.string.lbl_view_all_addresses)));
        // Only the first two saved addresses are listed here, so the third one is missing.
        assertFalse(shows(search, "7 Model Colony"));

        click(search, search.getString(R.string.lbl_view_all_addresses));
        ShadowActivity.IntentForResult all = nextScreen(search);
        leave(screen);
        final QuickView list = (QuickView) start(all.intent).get();
        waitUntil(() -> shows(list, "7 Model Colony"));
        // The list opened for choosing offers no add-new button.
        assertFalse(list.findViewById(R.id.tvAddNewAddress).isShown());
        click(list, "7 Model Colony");
        comeBack(screen, all, list);

        assertTrue(search.isFinishing());
        assertEquals("success", shadowOf(search).getResultIntent().getStringExtra("data"));
        // The chosen address is shown as its label and its text joined by a newline.
        assertEquals("Parents\n7 Model Colony", prefs().getString("selected_display_name"));
        // The area becomes the one the address was saved with.
        assertEquals("Shivajinagar", Locality.loadLocality(db()).name);
    }

    /** Another parent area has another menu: the cart is emptied only once the user agrees. */
    @Test
    public void aCartIsEmptiedOnlyWhenTheUserAgreesToChangeTheParentArea() throws Exception {
        areaChosenBefore(18.5362, 73.894);      // Koregaon Park, Pune East
        dishInCart(1);
        final LocationSearchActivity search = (LocationSearchActivity) start(openAreaSearch(launchHome().get()).intent).get();

        type(search, R.id.search_src_text, "Shaniwar");
        waitUntil(() -> shows(search, "Shaniwar Wada, Shaniwar Peth"));
        click(search, "Shaniwar Wada");
        // Changing the parent area while the cart holds a dish stops at an AlertDialog. Until it
        // is answered the screen stays open, and neither the cart nor the area has changed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(search.isFinishing());
        assertEquals(1, CartDatabase.getTotalItemCount(db()));
        assertEquals("Koregaon Park", Locality.loadLocality(db()).name);

        // Only the positive button empties the cart and switches the area.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(search::isFinishing);
        assertEquals(0, CartDatabase.getTotalItemCount(db()));
        assertEquals("Shivajinagar", Locality.loadLocality(db()).name);
    }

    /**
     * A signed-in user without an area (say the saved one is no longer served) adds an address
     * from the area search; the map, opened far away, is moved there through its own place search.
     */
    @Test
    public void anAddressAddedFromTheAreaSearchBecomesTheArea() throws Exception {
        signIn();
        ActivityController<LocationSearchActivity> screen = start(launch());
        final LocationSearchActivity search = screen.get();
        // A signed-in user with no area is offered ADD ADDRESS.
        waitUntil(() -> shows(search, "ADD ADDRESS"));
        click(search, "ADD ADDRESS");
        ShadowActivity.IntentForResult add = nextScreen(search);
        leave(screen);
        final QuickView form = (QuickView) start(add.intent).get();
        // The address form starts the map for a result as soon as it opens, with no click.
        ShadowActivity.IntentForResult pick = nextScreen(form);
        final LocateOnMapActivity map = (LocateOnMapActivity) start(pick.intent).get();
        waitUntil(() -> shows(map, "Street at 19.0760, 72.8777"));     // no area yet: the default spot
        click(map.findViewById(R.id.action_search));
        type(map, R.id.search_src_text, "Koregaon");
        waitUntil(() -> shows(map, "Koregaon Park, Pune, Maharashtra"));
        click(map, "Koregaon Park, Pune, Maharashtra");
        waitUntil(() -> shows(map, "Street at 18.5362, 73.8940"));
        click(map.findViewById(R.id.tvBrowseMenu));
        waitUntil(map::isFinishing);
        // The form was never set aside, so the map's answer goes to it with returnResult rather
        // than comeBack.
        returnResult(form, pick, map);
        type(form, R.id.edtAddress, "Flat 3, Blue Ridge");
        type(form, R.id.edtLandmark, "Near the park");
        click(form.findViewById(R.id.btn_save));
        waitUntil(form::isFinishing);
        comeBack(screen, add, form);

        assertTrue(search.isFinishing());
        assertEquals("success", shadowOf(search).getResultIntent().getStringExtra("data"));
        // The label Home was never typed, yet it heads the new address's display name.
        assertEquals("Home\nFlat 3, Blue Ridge", Locality.loadLocality(db()).getDisplayName());
    }

    /** Coming back from another screen (here the map, left with back), typing still searches. */
    @Test
    public void theSearchStillWorksAfterComingBackFromTheMap() throws Exception {
        ActivityController<LocationSearchActivity> screen = start(launch());
        final LocationSearchActivity search = screen.get();
        type(search, R.id.search_src_text, "Koregaon");
        waitUntil(() -> shows(search, "Koregaon Park, Pune"));
        click(search, "Koregaon Park, Pune");
        waitUntil(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult map = nextScreen(search);
        leave(screen);
        LocateOnMapActivity mapScreen = (LocateOnMapActivity) start(map.intent).get();
        // Back leaves the map without a choice, so the search screen stays open.
        mapScreen.onBackPressed();
        comeBack(screen, map, mapScreen);
        assertFalse(search.isFinishing());

        // A new query after coming back must still bring results.
        type(search, R.id.search_src_text, "Shaniwar");
        waitUntil(() -> shows(search, "Shaniwar Wada, Shaniwar Peth"));
    }
}
