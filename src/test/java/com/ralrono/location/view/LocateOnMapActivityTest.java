/*
 * Drives the place search into LocateOnMapActivity with a shadowed geocoder. The search screen
 * starts the map for a result, carrying the place's LatLng in the "data" extra. The test sets the
 * search aside, runs the map from that intent, moves the pin and confirms with the browse-menu
 * button. The map's answer is then passed back to the search screen, whose own result and the
 * saved Locality show what was stored. A second case checks that an unknown name lists nothing and
 * that a spot outside the served areas is refused with a dialog.
 */
package com.ralrono.location.view;

import static com.ralrono.location.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.ralrono.AppTest;
import com.ralrono.R;
import com.ralrono.location.ShadowDeviceGeocoder;
import com.ralrono.location.model.Locality;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Locate on map: the area search opens it for a city or a part of a city. */
@Config(shadows = ShadowDeviceGeocoder.class)
public class LocateOnMapActivityTest extends AppTest {

    @Test
    public void thePinIsMovedToTheDoorAndItsAreaConfirmed() throws Exception {
        ActivityController<LocationSearchActivity> screen = start(launch());
        final LocationSearchActivity search = screen.get();
        type(search, R.id.search_src_text, "Koregaon");
        waitUntil(() -> shows(search, "Koregaon Park, Pune"));
        click(search, "Koregaon Park, Pune");
        waitUntil(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = nextScreen(search);
        // The map is told where to open through a LatLng parcelable under "data": the searched
        // place's coordinates.
        assertEquals(new LatLng(18.5362, 73.894), request.intent.getParcelableExtra("data"));
        leave(screen);

        final LocateOnMapActivity map = (LocateOnMapActivity) start(request.intent).get();
        // The label prints coordinates to four places, so 73.894 appears as 73.8940.
        waitUntil(() -> shows(map, "Street at 18.5362, 73.8940, Pune"));
        assertTrue(shows(map, "BROWSE MENU"));
        // A drag of -60, 40 pixels on the map fragment's view moves the pin a short way from the
        // searched spot.
        drag(map.getSupportFragmentManager().findFragmentById(R.id.map).getView(), -60, 40);
        // The label counts as updated only once it again reads "Street at" and no longer holds the
        // starting coordinates, that is, after the look-up for the new spot has answered.
        waitUntil(() -> text(map, R.id.tv_places).startsWith("Street at") && !text(map, R.id.tv_places).contains("18.5362, 73.8940"));
        final String moved = text(map, R.id.tv_places);
        assertTrue(moved, moved.startsWith("Street at 18.53"));

        click(map.findViewById(R.id.tvBrowseMenu));
        waitUntil(map::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        comeBack(screen, request, map);
        assertTrue(search.isFinishing());
        assertEquals("success", shadowOf(search).getResultIntent().getStringExtra("data"));

        Locality area = Locality.loadLocality(db());
        assertEquals("Koregaon Park", area.name);
        assertEquals("Pune", area.getDisplayName());      // the geocoder's name for the spot
        // Formatting the saved latitude and longitude the same way rebuilds the moved label, which
        // shows that the dragged spot is saved rather than the searched one.
        assertEquals(moved, String.format(java.util.Locale.ENGLISH, "Street at %.4f, %.4f, Pune", area.latitude, area.longitude));
    }

    /** A name that finds no place, and a spot outside the served areas, change nothing. */
    @Test
    public void aSpotOutsideTheServedAreasIsRefused() throws Exception {
        final LocationSearchActivity search = (LocationSearchActivity) start(launch()).get();
        type(search, R.id.search_src_text, "Hinjewadi");
        waitUntil(() -> shows(search, "Hinjewadi, Pimpri-Chinchwad"));
        // One extra letter makes a name that finds nothing: the results heading goes away while
        // the pick-on-map option stays.
        type(search, R.id.search_src_text, "Hinjewadix");
        waitUntil(() -> !shows(search, "Search Results:"));
        assertTrue(shows(search, search.getString(R.string.text_select_map)));

        type(search, R.id.search_src_text, "Hinjewadi");
        waitUntil(() -> shows(search, "Hinjewadi, Pimpri-Chinchwad"));
        click(search, "Hinjewadi, Pimpri-Chinchwad");
        waitUntil(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        final LocateOnMapActivity map = (LocateOnMapActivity) start(nextScreen(search).intent).get();
        waitUntil(() -> shows(map, "Street at 18.5913, 73.7389"));

        click(map.findViewById(R.id.tvBrowseMenu));
        // The refusal comes as a dialog, so the map stays open and no locality is written.
        waitUntil(() -> dialogMessage() != null);
        assertEquals("Sorry, we don't deliver to this location yet.", dialogMessage());
        assertFalse(map.isFinishing());
        assertNull(Locality.loadLocality(db()));
    }
}
