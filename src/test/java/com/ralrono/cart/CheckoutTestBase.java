package com.ralrono.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.RalronoApp;
import com.ralrono.api.ApiService;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.dailymenu.model.HomeResponse;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.model.Locality;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.login.session.UserSessionManager;
import com.ralrono.splashscreen.view.MainActivity;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The state a user is in before the cart: a delivery area chosen (Koregaon Park, the seed user's
 * home), signed in as the seed user, the launcher run until it opens the home screen (so the
 * settings are stored), and dishes of today's menu added to the cart. Each step goes through the
 * app's own calls against the backend replacement.
 */
public abstract class CheckoutTestBase extends AppTest {

    protected static RalroNoDbHelper db() {
        return RalronoApp.getInstance().getAppComponent().analytics();
    }

    protected static AppPreferences prefs() {
        return RalronoApp.getInstance().getAppComponent().sessionManager();
    }

    protected static ApiService api() {
        return RalronoApp.getInstance().getAppComponent().apiService();
    }

    /** The delivery area, stored as the area search stores the one the user picks. */
    protected static void chooseArea() {
        Locality locality = api().getServiceAreaLocality(18.537, 73.893,
                AppUtils2.addCommonParamsFromPrefs(prefs(), new HashMap<String, String>(), "api/v1/localities/get_service_area_locality.json"))
                .blockingFirst().locality;
        Locality.changeLocality(locality, 0, db(), prefs());
    }

    /** Signs in as the seed user (9876543210 / asha1234), as the sign-in screen does. */
    protected static void signIn() {
        JsonObject user = new JsonObject();
        user.addProperty("mobile_number", "9876543210");
        user.addProperty("password", "asha1234");
        JsonObject body = new JsonObject();
        body.add("user", user);
        LoginResponse response = api().signIn(body).blockingFirst();
        assertTrue(response.isSuccess());
        UserSessionManager.saveUserSession(prefs(), response);
    }

    /** Runs the launcher until it opens the home screen; returns that intent. */
    protected static Intent launch() throws Exception {
        final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Adds one of each of today's dishes with these ids, as the daily menu's add button does. */
    protected static void addDishes(int... dishIds) {
        HashMap<String, String> params = AppUtils2.addCommonParamsFromPrefs(prefs(), new HashMap<String, String>(), "api/v1/store_items.json");
        HomeResponse menu = api().getStoreItems(params, AppUtils2.getDailyMenuDateString(prefs()), "", "0").blockingFirst();
        for (int id : dishIds) {
            for (StoreItem item : menu.storeItems) {
                if (item.foodItem.foodItemId == id) {
                    assertEquals(1, CartDatabase.addOrUpdateItem(item, AppUtils2.getDailyMenuDate(prefs()), db()));
                }
            }
        }
    }

    /** The cart screen (QuickView 109) and the checkout it opened (QuickView 110). */
    protected static class Checkout {
        public ActivityController<QuickView> cart;
        public Intent intent;
        public QuickView screen;

        /** The checkout has finished: the cart screen gets its result and comes back. */
        public QuickView backToCart() throws Exception {
            assertTrue(screen.isFinishing());
            cart.restart();
            deliver(cart.get(), requestCode, screen);
            cart.resume();
            settle();
            layout(cart.get());
            return cart.get();
        }

        int requestCode;
    }

    /**
     * Opens the cart as the home screen's badge (or, for a gift, the gift menu) does, and taps its
     * total; the cross-selling popup counts as already seen. Returns the checkout it opens, after
     * its first load.
     */
    protected static Checkout openCheckout(boolean giftAMeal) throws Exception {
        Checkout checkout = new Checkout();
        prefs().put("has_cross_selling_popup_already_shown", true);
        Intent cartIntent = new Intent(RuntimeEnvironment.getApplication(), QuickView.class);
        cartIntent.putExtra("QuickView", 109);
        if (giftAMeal) cartIntent.putExtra("isGiftAMeal", true);
        checkout.cart = Robolectric.buildActivity(QuickView.class, cartIntent).setup();
        final QuickView cart = checkout.cart.get();
        cart.findViewById(R.id.tvMealTotal).performClick();
        waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadowOf(cart).getNextStartedActivityForResult();
        checkout.intent = started.intent;
        checkout.requestCode = started.requestCode;
        shadowOf(cart).getNextStartedActivity();
        checkout.cart.pause().stop();
        checkout.screen = open(QuickView.class, checkout.intent);
        return checkout;
    }

    /** The request code each screen was started with, to hand its result back. */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** The screens opened here, to move them through their lifecycle as others cover them. */
    protected static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void forgetScreens() {
        screens.clear();
        requestCodes.clear();
    }

    /** Opens a screen with the intent the app gives it, up to resumed. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        settle();
        layout(controller.get());
        return controller.get();
    }

    /** Runs the screen that activity started (which goes to the background) and returns it. */
    protected static <T extends Activity> T startNext(Activity activity, Class<T> type) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        shadowOf(activity).getNextStartedActivity();
        ActivityController<? extends Activity> starter = screens.get(activity);
        if (starter != null) starter.pause().stop();
        T started = open(type, next.intent);
        requestCodes.put(started, next.requestCode);
        return started;
    }

    /** Hands the result of a finished screen back to the one that started it (see startNext). */
    protected static void returnResult(Activity from, Activity to) throws Exception {
        assertTrue(from.isFinishing());
        ActivityController<? extends Activity> controller = screens.get(to);
        if (controller != null) controller.restart();
        deliver(to, requestCodes.remove(from), from);
        if (controller != null) controller.resume();
        settle();
        layout(to);
    }

    /**
     * Delivers a finished screen's result by its request code (Robolectric's receiveResult tells
     * apart the intents of one activity class only by extras-blind matching).
     */
    private static void deliver(Activity to, int requestCode, Activity from) {
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(from).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(from).getResultIntent()));
    }

    /** Runs the main looper for a while, as replies come in from the network threads. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /**
     * Measures and lays out an activity's window as the device would after a change (Robolectric
     * leaves lists that changed after the first frame un-laid-out).
     */
    protected static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of view id in each row of a list. */
    protected static String rows(RecyclerView list, int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(id);
            if (row != null && row.isShown()) texts.append(((TextView) row).getText()).append('|');
        }
        return texts.toString();
    }

    /** The row of a list whose view id shows this text. */
    protected static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && text.contentEquals(((TextView) view).getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + rows(list, id));
    }

    /** The alert dialog on screen, or null. */
    protected static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String alertMessage() {
        AlertDialog dialog = alert();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps a button of the alert on screen and lets the app answer. */
    protected static void tapAlert(int which) throws Exception {
        alert().getButton(which).performClick();
        settle();
    }
}
