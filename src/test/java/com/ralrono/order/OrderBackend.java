/*
 * Test helper that drives the backend over plain HTTP the way the app would, then writes the
 * results into app state so a screen under test starts as if the user had already acted. signIn
 * must run first: it stores the session and returns the LoginResponse whose id and token
 * placeOrder and review put into their requests. placeOrder and review work out the same store
 * item id from a dish id and tomorrow's date. Every request goes through post, which returns the
 * response body whether or not the call failed.
 */
package com.ralrono.order;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrono.QuickView;
import com.ralrono.RalronoApp;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.location.model.Locality;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.login.session.UserSessionManager;
import com.ralrono.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * What the order and review tests need before their screens open: the seed user signed in (the
 * session the app saves at login), their area chosen, orders of theirs on the backend as checkout
 * places them, and the Intents the home screen's drawer sends.
 */
public final class OrderBackend {

    private OrderBackend() {
    }

    /** Signs the seed user in on the backend and saves the session as the login screen does. */
    public static LoginResponse signIn() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("mobile_number", "9876543210");
        user.addProperty("password", "asha1234");
        JsonObject body = new JsonObject();
        body.add("user", user);
        // The answer must carry id, name, email, mobile_number and authentication_token. Each is
        // copied into the LoginResponse before it is saved, so the stored session holds the token
        // that later requests send.
        JsonObject answer = new JsonParser().parse(post("users/sign_in.json", body.toString())).getAsJsonObject();
        LoginResponse login = new LoginResponse();
        login.id = answer.get("id").getAsString();
        login.name = answer.get("name").getAsString();
        login.email = answer.get("email").getAsString();
        login.mobileNumber = answer.get("mobile_number").getAsString();
        login.authenticationToken = answer.get("authentication_token").getAsString();
        UserSessionManager.saveUserSession(AppPreferences.getInstance(RuntimeEnvironment.getApplication()), login);
        return login;
    }

    /** Chooses Koregaon Park, the area of the seed user's Home address, as the area screen does. */
    public static void chooseArea() {
        Locality locality = new Locality();
        locality.localityId = 101;
        locality.name = "Koregaon Park";
        locality.parentId = 1;
        locality.pinCode = 411001;
        locality.latitude = 18.5362;
        locality.longitude = 73.8940;
        // The analytics and session manager come from the running app's component, so RalronoApp's
        // instance must already exist when this is called.
        AppComponent app = RalronoApp.getInstance().getAppComponent();
        Locality.changeLocality(locality, 1L, app.analytics(), app.sessionManager());
    }

    /**
     * Places one of each given dish (seed dish ids) as tomorrow's lunch to the user's Home
     * address, paid cash on delivery, and confirms it; returns the order id the app shows.
     */
    public static String placeOrder(LoginResponse login, int... dishIds) throws Exception {
        LocalDate day = LocalDate.now().plusDays(1);
        StringBuilder items = new StringBuilder();
        for (int dishId : dishIds) {
            // A store item id is the dish id times 1000 plus tomorrow's epoch day modulo 1000:
            // dish 8 on epoch day 19876 gives 8000 + 876 = 8876. floorMod keeps the offset in
            // 0..999. review repeats this sum, so a review sent on a later day than its order
            // names a different item.
            int storeItemId = dishId * 1000 + (int) Math.floorMod(day.toEpochDay(), 1000L);
            // Puts a comma between items and none before the first; with no dish ids the
            // order_items array stays empty.
            if (items.length() > 0) items.append(',');
            items.append("{\"item_id\":").append(storeItemId).append(",\"quantity\":1}");
        }
        // The cart map is keyed by the delivery day in LocalDate's yyyy-MM-dd text form, so the
        // JSON is built by hand around that key.
        String carts = "{\"" + day + "\":{\"1\":{\"delivery_address_id\":1,\"delivery_time_slot_id\":1,\"order_items\":[" + items + "]}}}";
        String body = "{\"auth_token\":\"" + login.authenticationToken + "\",\"payment_method_id\":2,\"carts\":" + carts + "}";
        JsonObject answer = new JsonParser().parse(post("api/v1/users/" + login.id + "/orders.json", body)).getAsJsonObject();
        // An answer without an orders array means the order was not placed, and the whole answer
        // becomes the exception message.
        if (!answer.has("orders")) throw new IllegalStateException(answer.toString());
        // The status is set on the answer's top-level id, while the id handed back is the first
        // order's order_id, which is what the tests later pass to setOrderStatus and review.
        BackendServer.setOrderStatus(answer.get("id").getAsString(), "confirmed");
        return answer.getAsJsonArray("orders").get(0).getAsJsonObject().get("order_id").getAsString();
    }

    /** Rates one dish (seed dish id) of an order placed by placeOrder, as the review screen sends it. */
    public static void review(LoginResponse login, String orderId, int dishId, int rating, String text) throws Exception {
        // Same sum as in placeOrder, taken from today's clock, so it matches only when called on
        // the day the order was placed.
        int storeItemId = dishId * 1000 + (int) Math.floorMod(LocalDate.now().plusDays(1).toEpochDay(), 1000L);
        JsonObject review = new JsonObject();
        review.addProperty("order_id", orderId);
        review.addProperty("ratings", String.valueOf(rating));
        // The rating goes as a string, with an empty rating_type_ids array.
        review.add("rating_type_ids", new com.google.gson.JsonArray());
        review.addProperty("review", text);
        JsonObject body = new JsonObject();
        body.addProperty("auth_token", login.authenticationToken);
        body.add("review", review);
        String answer = post("api/store_items/" + storeItemId + "/reviews/create_rates_and_review.json", body.toString());
        // Any answer without the quoted word Success counts as a failure and is thrown with its
        // text.
        if (!answer.contains("\"Success\"")) throw new IllegalStateException(answer);
    }

    /** The Intent HomeActivity.openScreen makes for a drawer entry that opens a QuickView screen. */
    public static Intent homeScreen(int type, String title, String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickView.class);
        intent.putExtra("QuickView", type);
        intent.putExtra("HeaderTitle", title);
        intent.putExtra("url", link);
        // The same link goes under both the url and the data extras.
        intent.putExtra("data", link);
        return intent;
    }

    /** The Intent of the "Upcoming Orders" entry under the drawer's "My Orders". */
    public static Intent upcomingOrders() {
        return homeScreen(103, "Upcoming Orders", "https://www.mealapp.example/track-order");
    }

    /** The Intent of the "Previous Orders" entry under the drawer's "My Orders". */
    public static Intent previousOrders() {
        return homeScreen(102, "Previous Orders", "https://www.mealapp.example/rate-meal");
    }

    /**
     * Posts the JSON to the backend base URL plus path and returns the response body as UTF-8
     * text.
     */
    static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and above are read from the error stream, so callers still get the
        // backend's message to check or throw.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
