/*
 * Launches the splash screen against the BackendServer stub and checks where it leads: home, area
 * search, or a blocking dialog. launch waits for the splash screen's next Intent, and assertDialog
 * waits for the latest dialog and compares its message. Native graphics mode lets the first test
 * draw the settled home screen into a real bitmap and save it. Backend settings, permissions and a
 * stopped server decide the path each test takes.
 */
package com.ralrono.splashscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.location.view.LocationSearchActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The launch: settings from the backend, then home, area search or a dialog. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {

    /** Also the start command: the settled home screen is saved as target/screen.png. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void launchFindsTheAreaAndOpensHomeWithTheDayMenu() throws Exception {
        // With location service enabled and the fine location permission granted, the launch finds
        // the area by itself and goes home.
        BackendServer.setSetting("google_location_service", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        waitUntil(() -> shows(home.getWindow().getDecorView(), "Home Meals"));
        View screen = home.getWindow().getDecorView();
        // The bitmap matches the decor view, which the w360dp-h760dp qualifier sizes.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved as " + file.getAbsolutePath());
    }

    @Test
    public void firstLaunchWithoutLocationServiceAsksForTheArea() throws Exception {
        // Without location service on a first launch, the next screen is the area search.
        Intent next = launch();
        assertEquals(LocationSearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anOldVersionMustUpdate() throws Exception {
        // With the minimum supported version set to 63, the launch stops at the update dialog.
        BackendServer.setSetting("android_minimum_version_support", "63");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertDialog(R.string.MSG_UPDATE_VERSION);
    }

    @Test
    public void aNetworkErrorOffersRetry() throws Exception {
        // With the backend stopped, the settings call fails and the launch shows the network error
        // dialog.
        BackendServer.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertDialog(R.string.MSG_INTENET_ERROR);
    }

    private Intent launch() throws Exception {
        final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The next activity is started only after the settings load, so the start is polled.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private void assertDialog(int message) throws Exception {
        // The dialog is checked for showing as well as for existing, since it is shown after being
        // created.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Searches the tree depth first for a shown TextView whose text contains the string; it stops
     * at the first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
