package com.ralrono;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.location.model.Locality;
import com.ralrono.splashscreen.view.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/**
 * Steps the home-screen tests share: the state an earlier session left (an area, a signed-in
 * user, an order), the launch from the launcher to the home screen, and finding views by text.
 */
public final class HomeScreens {

    /** The seed's user (stubs/backend/seed.json). */
    private static final String MOBILE = "9876543210";
    private static final String PASSWORD = "asha1234";

    private HomeScreens() {
    }

    /** An area chosen in an earlier session: Koregaon Park, as the area search stores it. */
    public static void areaChosenBefore() {
        Locality area = new Locality();
        area.name = "Koregaon Park";
        area.localityId = 101;
        area.parentId = 1;
        area.pinCode = 411001;
        area.latitude = 18.5362;
        area.longitude = 73.894;
        Locality.changeLocality(area, 0, RalronoApp.getInstance().getAppComponent().analytics(),
                RalronoApp.getInstance().getAppComponent().sessionManager());
    }

    /** The seed's user signed in earlier on the sign-in screen the app opens (QuickView 25). */
    public static void signedInBefore() throws Exception {
        Intent intent = new Intent(RalronoApp.getInstance(), QuickView.class);
        intent.putExtra("QuickView", 25);
        final QuickView signIn = Robolectric.buildActivity(QuickView.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.mobile)).setText(MOBILE);
        ((EditText) signIn.findViewById(R.id.password)).setText(PASSWORD);
        signIn.findViewById(R.id.btn_go).performClick();
        AppTest.waitUntil(signIn::isFinishing);
    }

    private static ActivityController<? extends Activity> front;

    /** Starts the launcher and opens the screen it routes to, as the system would. */
    public static Activity launch(Intent launcherIntent) throws Exception {
        final Activity splash = Robolectric.buildActivity(MainActivity.class, launcherIntent).setup().get();
        AppTest.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        front = Robolectric.buildActivity(type, next).setup();
        return front.get();
    }

    /** The launched screen goes to the background and comes back to the front. */
    public static void toBackAndFront() {
        front.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher to the home screen, once its menu (banners) has loaded. */
    public static HomeActivity launchHome() throws Exception {
        Activity screen = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue("the launcher opened " + screen, screen instanceof HomeActivity);
        final HomeActivity home = (HomeActivity) screen;
        AppTest.waitUntil(() -> home.findViewById(R.id.radio_group) != null
                && ((ViewGroup) home.findViewById(R.id.radio_group)).getChildCount() > 0);
        return home;
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 4000);
    }

    /** The row of a drawer (left or right) showing the title, with its header opened if it is under one. */
    public static View drawerRow(HomeActivity home, String title, String header) {
        for (int id : new int[]{R.id.rv_left_drawer, R.id.rv_right_drawer}) {
            RecyclerView drawer = (RecyclerView) home.findViewById(id);
            layout(drawer);
            if (header != null) {
                View headerRow = findText(drawer, header);
                if (headerRow == null) continue;
                if (findText(drawer, title) == null) {
                    clickRow(headerRow);
                    shadowOf(Looper.getMainLooper()).idle();
                    layout(drawer);
                }
            }
            View row = findText(drawer, title);
            if (row != null) return row;
        }
        return null;
    }

    /** Taps the drawer row holding the view (the row's layoutMenu takes the taps). */
    public static void clickRow(View inRow) {
        View row = inRow;
        while (row.getId() != R.id.layoutMenu) row = (View) row.getParent();
        row.performClick();
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the screen out and runs it for a while (lists only make their rows when laid out). */
    public static void settle(Activity activity) throws Exception {
        for (int i = 0; i < 10; i++) {
            layout(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** Taps a shop of the menu's shop list; returns the list of its day's dishes once it shows. */
    public static RecyclerView openShop(final HomeActivity home, String shop) throws Exception {
        AppTest.waitUntil(() -> {
            settle(home);
            return findText(home.findViewById(R.id.frameLayout), shop) != null;
        });
        ((View) findText(home.findViewById(R.id.frameLayout), shop).getParent()).findViewById(R.id.ivImage).performClick();
        return dishList(home);
    }

    /** The list of dishes of the shop tab the menu shows, once its dishes show. */
    public static RecyclerView dishList(final HomeActivity home) throws Exception {
        final RecyclerView[] dishes = new RecyclerView[1];
        AppTest.waitUntil(() -> {
            settle(home);
            View pager = home.findViewById(R.id.viewpager);
            dishes[0] = pager == null ? null : (RecyclerView) pager.findViewById(R.id.recycler_view);
            return dishes[0] != null && findText(dishes[0], "ADD") != null;
        });
        return dishes[0];
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    /* ------------------------------------------------------------ an order placed earlier */

    /**
     * An order of today's first dish that the seed's user placed earlier (cash on delivery, to the
     * saved address, for 8 pm), through the backend's own API; returns the parent order id.
     */
    public static String orderPlacedBefore() throws Exception {
        JsonObject signIn = new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("mobile_number", MOBILE);
        user.addProperty("password", PASSWORD);
        signIn.add("user", user);
        String token = http("POST", "users/sign_in.json", signIn).get("authentication_token").getAsString();

        JsonObject menu = http("GET", "api/v1/store_items.json?parent_locality_id=1", null);
        JsonObject dish = menu.getAsJsonArray("store_items").get(0).getAsJsonObject().getAsJsonObject("food_item");

        JsonObject line = new JsonObject();
        line.addProperty("item_id", dish.get("id").getAsInt());
        line.addProperty("quantity", 1);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject meal = new JsonObject();
        meal.add("order_items", lines);
        meal.addProperty("delivery_address_id", 1);
        meal.addProperty("hour", 20);
        meal.addProperty("minute", 0);
        JsonObject byMealType = new JsonObject();
        byMealType.add(dish.get("meal_type_id").getAsString(), meal);
        JsonObject carts = new JsonObject();
        carts.add(java.time.LocalDate.now().toString(), byMealType);
        JsonObject order = new JsonObject();
        order.add("carts", carts);
        order.addProperty("payment_method_id", 2);
        order.addProperty("validate_prices", false);
        order.addProperty("auth_token", token);
        JsonObject placed = http("POST", "api/v1/users/1/orders.json", order);
        assertTrue(String.valueOf(placed), "Success".equalsIgnoreCase(placed.get("status").getAsString()));
        return placed.get("id").getAsString();
    }

    /** Today's first dish of the area's menu, added to the cart in an earlier session. */
    public static void dishInCartBefore() throws Exception {
        JsonObject menu = http("GET", "api/v1/store_items.json?parent_locality_id=1", null);
        StoreItem dish = new Gson().fromJson(menu.getAsJsonArray("store_items").get(0), StoreItem.class);
        CartDatabase.addOrUpdateItem(dish, new Date(), RalronoApp.getInstance().getAppComponent().analytics());
    }

    private static JsonObject http(String method, String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
