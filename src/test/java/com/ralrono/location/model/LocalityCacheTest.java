/*
 * Exercises the Locality cache kept through RalroNoDbHelper. Localities are saved one after
 * another, and the test reads back the current one and the recent list. It then checks that
 * clearLocalities wipes both the stored row and the "id" preference.
 */
package com.ralrono.location.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalityCacheTest {

    /**
     * JUnit builds a new test object for each test method, so every test gets its own helper.
     */
    private final RalroNoDbHelper db = new RalroNoDbHelper(RuntimeEnvironment.getApplication());

    private static Locality locality(int id, String name) {
        Locality locality = new Locality();
        locality.localityId = id;
        locality.name = name;
        locality.parentId = 1;
        // The pin code follows the id, so a reloaded row can be told apart by it: id 2 gives
        // 560002, as checked below.
        locality.pinCode = 560000 + id;
        return locality;
    }

    private void save(Locality locality) throws InterruptedException {
        Locality.saveLocality(locality, db);
        // The pause keeps successive saves at distinct times, so their order is never a tie.
        Thread.sleep(5); // rows are ordered by the time they were saved
    }

    @Test
    public void theLastSavedLocalityIsLoadedAndOnlyThreeAreKept() throws InterruptedException {
        save(locality(1, "Indiranagar"));
        save(locality(2, "Koramangala"));
        save(locality(3, "Whitefield"));
        save(locality(4, "Jayanagar"));
        assertEquals("Jayanagar", Locality.loadLocality(db).name);
        // Four saves give three rows even with a limit of 10, so the cap of three is applied when
        // saving, not by the query limit.
        assertEquals(3, Locality.loadRecentLocalities(db, 10).size());

        save(locality(2, "Koramangala"));   // saving again makes it the current one
        Locality current = Locality.loadLocality(db);
        assertEquals(2, current.localityId);
        assertEquals(560002, current.pinCode);
    }

    @Test
    public void clearingForgetsTheLocality() throws InterruptedException {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        save(locality(5, "Hebbal"));
        prefs.set("id", "5");

        Locality.clearLocalities(db, prefs);

        assertNull(Locality.loadLocality(db));
        assertEquals("", prefs.getString("id"));
    }
}
