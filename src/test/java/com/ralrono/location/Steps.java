/*
 * User-level steps shared by the location, address-book and corporate tests. One group seeds
 * earlier-session state through the app's own API service and stores, so a test can start
 * mid-story. Another drives screens under Robolectric: launching, signing in, opening drawer items
 * and following chains of screens started for a result. The shared record of started activities is
 * the thread through them: launch and sign-in drain it, nextScreen and hasNextScreen skip plain
 * starts in it, and returnResult hands each finished screen's result back by its request code.
 * waitUntil runs the main looper in small steps until the app reaches a state.
 */
package com.ralrono.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.RalronoApp;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.dailymenu.model.HomeResponse;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.model.Locality;
import com.ralrono.location.view.LocateOnMapActivity;
import com.ralrono.splashscreen.view.MainActivity;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * What a user does on the way to the delivery-area, address-book and corporate screens, through the
 * app's own screens: launch, sign in, open a drawer item, find and tap what a screen shows.
 */
public final class Steps {

    /** The seed's user (stubs/backend/seed.json). */
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "asha1234";

    private Steps() {
    }

    /**
     * The app component's session manager serves as the preferences store that the API helpers
     * read from.
     */
    public static AppPreferences prefs() {
        return RalronoApp.getInstance().getAppComponent().sessionManager();
    }

    /**
     * The database helper comes from the app component's analytics(), the same object the cart and
     * locality code are given here.
     */
    public static RalroNoDbHelper db() {
        return RalronoApp.getInstance().getAppComponent().analytics();
    }

    /**
     * Each pass advances the main looper by 50 ms, checks the condition, then sleeps 20 ms of real
     * time so background work can post results; after 15 s of real time the test fails.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /** An area chosen in an earlier session: the served area at this point, stored as the area search stores it. */
    public static Locality areaChosenBefore(double latitude, double longitude) {
        // Asks the API for the served area at the point, blocking until the first answer.
        Locality area = RalronoApp.getInstance().getAppComponent().apiService().getServiceAreaLocality(latitude, longitude,
                AppUtils2.addCommonParamsFromPrefs(prefs(), new HashMap<String, String>(), "api/v1/localities/get_service_area_locality.json"))
                .blockingFirst().locality;
        // as the area search does: the area takes the point's coordinates
        area.latitude = latitude;
        area.longitude = longitude;
        // Stores the area as the current one, as the area search would.
        Locality.changeLocality(area, 0, db(), prefs());
        return area;
    }

    /** An address the signed-in user saved in an earlier session (as the address form sends it). */
    public static void addressSavedBefore(String title, String address, int localityId) {
        com.google.gson.JsonObject fields = new com.google.gson.JsonObject();
        fields.addProperty("title", title);
        fields.addProperty("name", "Asha Patil");
        fields.addProperty("address", address);
        fields.addProperty("landmark", "");
        fields.addProperty("locality_id", localityId);
        fields.addProperty("mobile", MOBILE);
        // The body starts from the common parameters for the addresses path, and the address
        // fields are nested under "address".
        com.google.gson.JsonObject body = AppUtils2.addCommonGsonParamsFromPrefs(prefs(), null, "api/users/{user_id}/addresses.json");
        body.add("address", fields);
        assertTrue(RalronoApp.getInstance().getAppComponent().apiService()
                .createUserAddress(prefs().getString("UserId"), body).blockingFirst().isSuccess());
    }

    /** A dish of today's menu in the stored area put in the cart earlier (as the menu's add button does). */
    public static void dishInCart(int dishId) {
        // Fetches today's menu for the stored area and adds the first item with the given food id
        // to the cart; a dish that is not on the menu fails the test.
        HashMap<String, String> params = AppUtils2.addCommonParamsFromPrefs(prefs(), new HashMap<String, String>(), "api/v1/store_items.json");
        HomeResponse menu = RalronoApp.getInstance().getAppComponent().apiService()
                .getStoreItems(params, AppUtils2.getDailyMenuDateString(prefs()), "", "0").blockingFirst();
        for (StoreItem item : menu.storeItems) {
            if (item.foodItem.foodItemId == dishId) {
                CartDatabase.addOrUpdateItem(item, AppUtils2.getDailyMenuDate(prefs()), db());
                return;
            }
        }
        throw new AssertionError("dish " + dishId + " is not on today's menu");
    }

    /** Starts the launcher and returns the Intent of the screen it opens. */
    public static Intent launch() throws Exception {
        // The splash decides the next screen on its own, so the wait lasts until it has started
        // one; the record is then drained so later lookups do not see that start.
        final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        forgetStartedScreens(splash);
        return next;
    }

    /** Signs the seed's user in on the app's sign-in screen (QuickView 25). */
    public static void signIn() throws Exception {
        Intent intent = new Intent(RalronoApp.getInstance(), QuickView.class);
        intent.putExtra("QuickView", 25);
        final QuickView signIn = Robolectric.buildActivity(QuickView.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.mobile)).setText(MOBILE);
        ((EditText) signIn.findViewById(R.id.password)).setText(PASSWORD);
        signIn.findViewById(R.id.btn_go).performClick();
        // Sign-in is done once the screen finishes; anything it started is dropped so later
        // lookups begin clean.
        waitUntil(signIn::isFinishing);
        forgetStartedScreens(signIn);
    }

    /** Forgets the screens started so far (the record is shared by every activity). */
    public static void forgetStartedScreens(Activity any) {
        // Drains the record until it is empty; since every activity shares it, any activity can be
        // passed.
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /** Launches the app (an area chosen before) and waits for the home screen's menu. */
    public static ActivityController<HomeActivity> launchHome() throws Exception {
        Intent next = launch();
        // Fails with the Intent in the message when the launcher does not open the home screen.
        assertTrue(String.valueOf(next), next.getComponent().getClassName().equals(HomeActivity.class.getName()));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        final HomeActivity home = controller.get();
        // The home screen counts as ready once radio_group exists and has children.
        waitUntil(() -> home.findViewById(R.id.radio_group) != null
                && ((ViewGroup) home.findViewById(R.id.radio_group)).getChildCount() > 0);
        return controller;
    }

    /** Taps the delivery area above the home screen's menu; returns the area search it opens. */
    public static ShadowActivity.IntentForResult openAreaSearch(HomeActivity home) {
        click(home.findViewById(R.id.layoutPincode));
        return nextScreen(home);
    }

    /** Taps the drawer item (under its header, if given) and returns the screen's Intent. */
    public static ShadowActivity.IntentForResult openFromDrawer(HomeActivity home, String header, String title) {
        // Tries the left drawer, then the right. Each is laid out so its rows exist; when a header
        // is given and shown but the title is not, the header is tapped to open its items, and the
        // drawer is laid out again.
        for (int id : new int[]{R.id.rv_left_drawer, R.id.rv_right_drawer}) {
            RecyclerView drawer = (RecyclerView) home.findViewById(id);
            layout(drawer);
            if (header != null && findIn(drawer, header, false) != null && findIn(drawer, title, false) == null) {
                click(findIn(drawer, header, false));
                shadowOf(Looper.getMainLooper()).idle();
                layout(drawer);
            }
            View row = findIn(drawer, title, false);
            if (row != null) {
                click(row);
                shadowOf(Looper.getMainLooper()).idle();
                // The drawer item's screen is read from the started-for-result record, so a plain
                // start would not be returned here.
                return shadowOf(home).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Builds the screen an Intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The activity class is loaded from the Intent's component name, so the Intent must name a
        // component.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The next screen this one started for a result; fails when there is none. */
    public static ShadowActivity.IntentForResult nextScreen(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Plain starts are recorded with a negative request code and are skipped, so only a real
        // for-result start is returned; the test fails if the record runs out first.
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("no screen was started for a result", next);
        } while (next.requestCode < 0);
        return next;
    }

    /** Whether this screen (or any) started another for a result since the last look. */
    public static boolean hasNextScreen(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Drops plain starts at the head of the record, then peeks without consuming, so a later
        // nextScreen still gets the entry.
        while ((next = shadowOf(activity).peekNextStartedActivityForResult()) != null && next.requestCode < 0) {
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return next != null;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity finished) {
        // The caller receives the finished screen's result code and Intent under the request code
        // it started that screen with.
        assertTrue(finished + " is still open", finished.isFinishing());
        // by the request code it was started with (a lookup by Intent would mix up two QuickViews)
        shadowOf(caller).internalCallDispatchActivityResult(null, request.requestCode,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The user leaves a screen for the one it started: it pauses and stops. */
    public static void leave(ActivityController<?> screen) {
        screen.pause().stop();
    }

    /** Back on a screen: it restarts, gets the finished screen's result and resumes. */
    public static void comeBack(ActivityController<?> screen, ShadowActivity.IntentForResult request, Activity finished) {
        // The order follows the platform: the screen restarts, receives the result, and only then
        // resumes.
        screen.restart();
        returnResult(screen.get(), request, finished);
        screen.resume();
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    public static void layout(View view) {
        // A fixed 720 by 4000 pixel exact size, tall enough that a list binds all its rows before
        // they are searched.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 4000);
    }

    /** The shown text view whose text contains the given text, or null. */
    public static TextView find(View view, String text) {
        return findIn(view, text, true);
    }

    /**
     * Depth-first search for the first TextView whose text contains the given text; with shownOnly
     * false, hidden views such as a closed drawer's rows match too.
     */
    private static TextView findIn(View view, String text, boolean shownOnly) {
        if (view instanceof TextView && (!shownOnly || view.isShown()) && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findIn(group.getChildAt(i), text, shownOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity, text) != null;
    }

    /** Taps the view, or the row holding it that takes taps. */
    public static void click(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && !target.isClickable()) target = (View) target.getParent();
        target.performClick();
    }

    public static void click(Activity activity, String text) {
        TextView view = find(activity, text);
        assertNotNull("nothing shows " + text, view);
        click(view);
    }

    /**
     * From an address picker: a new address in the picker's form (its QuickView type) with the
     * spot the map shows and the typed address and landmark, saved; the picker gets the result.
     */
    public static void addAddress(QuickView picker, int formType, String address, String landmark) throws Exception {
        // Follows the chain picker, form, map: the form starts the map at once, the map waits for
        // the test geocoder's "Street at" address, then the map's result goes back to the form and
        // the saved form's result back to the picker.
        click(picker.findViewById(R.id.tvAddNewAddress));
        ShadowActivity.IntentForResult add = nextScreen(picker);
        assertEquals(formType, add.intent.getIntExtra("QuickView", 0));
        final QuickView form = (QuickView) start(add.intent).get();
        ShadowActivity.IntentForResult pick = nextScreen(form);
        final LocateOnMapActivity map = (LocateOnMapActivity) start(pick.intent).get();
        waitUntil(() -> shows(map, "Street at"));
        click(map.findViewById(R.id.tvBrowseMenu));
        waitUntil(map::isFinishing);
        returnResult(form, pick, map);
        type(form, R.id.edtAddress, address);
        type(form, R.id.edtLandmark, landmark);
        click(form.findViewById(R.id.btn_save));
        waitUntil(form::isFinishing);
        returnResult(picker, add, form);
    }

    /** The message of the dialog on the screen, or null when none shows one. */
    public static String dialogMessage() {
        // Reads the standard message view of the latest dialog; null when that dialog is gone,
        // hidden, or has no such text view.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        View message = dialog.findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : null;
    }

    /** Drags a finger across the view by (dx, dy) pixels. */
    public static void drag(View view, float dx, float dy) {
        // Touches down at the view's centre, moves in four equal steps 10 ms apart, and lifts at
        // the end point 50 ms after the start. Example: dx 100 moves to x+25, x+50, x+75, x+100.
        long time = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end, as a user swipes up. */
    public static void scrollDown(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Scrolls to the last adapter position, then lets the main looper run so the new rows are
        // bound.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
