/*
 * Checks the daily menu on the home screen, opened through the launcher against the backend
 * replacement: what the user sees as dishes are added, filtered and sorted, and as the date, the
 * network or the stock changes. Screen setup and view lookups come from the shared menu base
 * class. Two helpers here reach the backend over plain HTTP, so that another order can use up
 * stock while the app keeps running. rowsOfType scrolls a menu list so that rows of one kind exist
 * as views before they are tapped.
 */
package com.ralrono.dailymenu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrono.HomeActivity;
import com.ralrono.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

public class DailyMenuTest extends MenuTestBase {

    /** From the launcher, a shop's dishes of the day, added to and taken from the cart. */
    @Test
    public void aShopsDishesGoIntoTheCart() throws Exception {
        HomeActivity home = openHome();
        assertNotNull(findText(home.findViewById(R.id.frameLayout), "Healthy Bowls"));
        assertNotNull(findText(home.findViewById(R.id.frameLayout), "Desserts"));

        View page = openShop(home, "Home Meals");
        // Menu order; the sort test comes back to this same order on its third tap.
        assertEquals("Paneer Butter Masala Thali, Chicken Biryani Bowl, Dal Khichdi Combo, Butter Chicken with Jeera Rice",
                dishNames(page));
        assertNotNull("disclaimer", row(page, "Prices include taxes. The menu changes every day."));

        View paneer = row(page, "Paneer Butter Masala Thali");
        // Two taps on one dish: the row and the home badge both count 2, so the badge counts
        // units, not distinct dishes.
        tap(paneer.findViewById(R.id.add));
        tap(paneer.findViewById(R.id.add));
        assertEquals("2 in cart", text(paneer, R.id.tv_cart));
        assertEquals("2", text(paneer, R.id.item_count));
        assertEquals("2", text(home, R.id.tv_cart_badge));

        tap(paneer.findViewById(R.id.remove));
        assertEquals("1", text(paneer, R.id.item_count));
        assertEquals("1", text(home, R.id.tv_cart_badge));
    }

    @Test
    public void theFoodTypeFilterAndThePriceSortReorderTheDishes() throws Exception {
        View page = openShop(openHome(), "Home Meals");

        tap(page.findViewById(R.id.tv_tab_veg));
        assertEquals("Paneer Butter Masala Thali, Dal Khichdi Combo", dishNames(page));
        tap(page.findViewById(R.id.tv_tab_non_veg));
        assertEquals("Chicken Biryani Bowl, Butter Chicken with Jeera Rice", dishNames(page));
        // Back to all before sorting, so the sort is checked over all four dishes.
        tap(page.findViewById(R.id.tv_tab_all));

        // Each tap moves the sort one step through low to high, high to low, then menu order, each
        // step announced by a toast.
        tap(page.findViewById(R.id.ll_tab_price));
        assertEquals("Sorted by price: low to high", toast());
        assertEquals("Dal Khichdi Combo, Paneer Butter Masala Thali, Chicken Biryani Bowl, Butter Chicken with Jeera Rice",
                dishNames(page));
        tap(page.findViewById(R.id.ll_tab_price));
        assertEquals("Sorted by price: high to low", toast());
        assertEquals("Butter Chicken with Jeera Rice, Chicken Biryani Bowl, Paneer Butter Masala Thali, Dal Khichdi Combo",
                dishNames(page));
        tap(page.findViewById(R.id.ll_tab_price));
        assertEquals("Sorted by the menu order", toast());
        assertEquals("Paneer Butter Masala Thali, Chicken Biryani Bowl, Dal Khichdi Combo, Butter Chicken with Jeera Rice",
                dishNames(page));
    }

    /** A flavour group shows only the flavours of the chosen food type, and all of them again after. */
    @Test
    public void theFoodTypeFilterHidesAFlavourOnlyWhileItIsOn() throws Exception {
        View page = openShop(openHome(), "Desserts");
        tap(page.findViewById(R.id.tv_tab_veg));
        // While veg is on, the Gajar Halwa group lacks Anda Halwa; switching to all shows it
        // again.
        assertNull(findText(row(page, "Gajar Halwa"), "Anda Halwa"));
        tap(page.findViewById(R.id.tv_tab_all));
        assertNotNull(findText(row(page, "Gajar Halwa"), "Anda Halwa"));
    }

    /** A lunch and a dinner dish can't share the cart: the user clears it or keeps it. */
    @Test
    public void aDishOfAnotherMealAsksToClearTheCart() throws Exception {
        HomeActivity home = openHome();
        View page = openShop(home, "Home Meals");
        // A lunch dish goes in first, so adding the dinner dish then asks.
        tap(row(page, "Paneer Butter Masala Thali").findViewById(R.id.add));

        View dinner = row(page, "Dal Khichdi Combo");
        tap(dinner.findViewById(R.id.add));
        assertEquals(home.getString(R.string.single_meal_msg), dialogMessage());
        // Negative keeps the cart as it was: the badge stays 1 and the dinner dish shows no count.
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("1", text(home, R.id.tv_cart_badge));
        assertFalse(dinner.findViewById(R.id.item_count).isShown());

        tap(dinner.findViewById(R.id.add));
        // Positive clears the cart and adds the dinner dish, so the badge is 1 again: the thali
        // went out and the combo came in.
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1 in cart", text(dinner, R.id.tv_cart));
        assertEquals("1", text(home, R.id.tv_cart_badge));
    }

    /** A tab tile picks another day; the menu of that day opens on the tile's shop. */
    @Test
    public void aTabTileChangesTheMenuDate() throws Exception {
        HomeActivity home = openHome();
        View page = openShop(home, "Home Meals");
        // Today's Healthy Bowls include Sprouts Chaat Bowl; the next day's list below does not,
        // which shows the date really changed.
        assertTrue(dishNames(showTab(home, "Healthy Bowls")).contains("Sprouts Chaat Bowl"));

        List<View> tiles = rowsOfType(page, 3);
        // The tile at index 1 opens a date picker; the first tile starts a screen instead, as the
        // wishlist test shows.
        tap(tiles.get(1).findViewById(R.id.did_not_like_anything));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based like DatePicker's, so they pass through unchanged; adding
        // one day also rolls over month and year ends.
        picker.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));

        // Tabs and page are rebuilt for the new day, so both must be back and shown before
        // anything is read.
        waitUntil(() -> findText(home.findViewById(R.id.tabs), "Healthy Bowls") != null && page(home) != null && page(home).isShown());
        assertEquals(new java.text.SimpleDateFormat("EEE, dd MMM", java.util.Locale.ENGLISH).format(tomorrow.getTime()),
                text(home, R.id.tv_toolbar_progress));
        waitUntil(() -> dishNames(page(home)).length() > 0);
        assertEquals("Quinoa Veg Salad Bowl, Grilled Chicken Protein Bowl", dishNames(page(home)));
    }

    @Test
    public void theWishlistRowAndAnAppTileOpenTheirScreens() throws Exception {
        HomeActivity home = openHome();
        View page = openShop(home, "Home Meals");

        // The first wishlist prompt starts a screen with QuickView 26; the first tile starts one
        // with 29.
        tap(rowsOfType(page, 2).get(0).findViewById(R.id.did_not_like_anything));
        Intent wishlist = shadowOf(home).getNextStartedActivity();
        assertEquals(26, wishlist.getIntExtra("QuickView", 0));

        tap(rowsOfType(page, 3).get(0).findViewById(R.id.did_not_like_anything));
        Intent giftAMeal = shadowOf(home).getNextStartedActivity();
        assertEquals(29, giftAMeal.getIntExtra("QuickView", 0));
    }

    @Test
    public void withoutTheNetworkTheMenuOffersRetry() throws Exception {
        HomeActivity home = openHome();
        // The backend stops before the shop opens, so its first menu load fails and the page shows
        // the internet error with no dishes.
        BackendServer.stop();
        View page = openShop(home, "Home Meals");
        waitUntil(() -> home.getString(R.string.internet_error_msg).equals(text(page, R.id.tv_msg)));
        assertEquals("", dishNames(page));

        // Started again on its default port; Retry then loads the dishes and hides the message.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        tap(page.findViewById(R.id.tvRetry));
        waitUntil(() -> dishNames(page).length() > 0);
        assertFalse(page.findViewById(R.id.tv_msg).isShown());
        assertEquals("Paneer Butter Masala Thali, Chicken Biryani Bowl, Dal Khichdi Combo, Butter Chicken with Jeera Rice",
                dishNames(page));
    }

    /** Back from a shop's tabs shows the shops again; another shop then shows its own dishes. */
    @Test
    public void backFromAShopReturnsToTheShops() throws Exception {
        HomeActivity home = openHome();
        openShop(home, "Home Meals");

        // Back while a shop is open returns to the shop list rather than finishing home.
        home.onBackPressed();
        waitUntil(() -> findText(home.findViewById(R.id.frameLayout), "What would you like to eat?") != null);
        assertFalse(home.isFinishing());

        View page = openShop(home, "Healthy Bowls");
        // The cached dishes show first; the fresh ones from the backend replace them.
        waitUntil(() -> "Quinoa Veg Salad Bowl, Grilled Chicken Protein Bowl, Sprouts Chaat Bowl".equals(dishNames(page)));
        assertEquals(3, ((android.support.design.widget.TabLayout) home.findViewById(R.id.tabs)).getTabCount());
    }

    /** Dishes in the cart that sell out meanwhile are taken out when the menu comes again. */
    @Test
    public void aDishThatSellsOutLeavesTheCart() throws Exception {
        HomeActivity home = openHome();
        View strip = row(openShop(home, "Desserts"), "Indian Sweets");
        // findText returns the dish's text view; two parents up is the card that holds the add
        // button.
        View phirni = (View) findText(strip, "Mango Phirni").getParent().getParent();
        tap(phirni.findViewById(R.id.add));
        tap(phirni.findViewById(R.id.add));
        assertEquals("2", text(home, R.id.tv_cart_badge));

        sellTheLastMangoPhirnisToSomeoneElse();
        // Sending home to the background and back makes it load the menu again, the point at which
        // the test expects sold-out cart dishes to be removed.
        homeScreen.pause().stop();
        homeScreen.restart().start().resume();
        View page = page(home);
        waitUntil(() -> home.getString(R.string.msg_cart_item_sold_out, "Mango Phirni").equals(text(home, R.id.process_message)));
        // The card is looked up again after the reload instead of reusing the earlier view.
        phirni = (View) findText(row(page, "Indian Sweets"), "Mango Phirni").getParent().getParent();
        assertTrue(phirni.findViewById(R.id.tv_sold_out).isShown());
        // The two phirnis were the only cart line, so the cart is empty and the badge hides.
        assertFalse(home.findViewById(R.id.tv_cart_badge).isShown());
    }

    /** The seed user orders today's four Mango Phirnis (cash on delivery) and the kitchen confirms it. */
    private static void sellTheLastMangoPhirnisToSomeoneElse() throws Exception {
        // Signs in by a direct call, not through the app's session; the reply's id and
        // authentication token build the order request.
        JsonObject signIn = post("users/sign_in.json", "{\"user\":{\"mobile_number\":\"9876543210\",\"password\":\"asha1234\"}}");
        String today = java.time.LocalDate.now().toString();
        // The id follows today's epoch day: day 19800 gives floorMod 800 and the id 10000 + 800 =
        // 10800; floorMod keeps the offset in 0 to 999, even for days before 1970.
        int storeItemId = 10 * 1000 + (int) Math.floorMod(java.time.LocalDate.now().toEpochDay(), 1000L);
        // The carts body is keyed by today's ISO date and then by "1", and orders four of that
        // item with delivery address 1 and hour 20.
        String carts = "{\"" + today + "\":{\"1\":{\"delivery_address_id\":1,\"hour\":20,\"order_items\":[{\"item_id\":"
                + storeItemId + ",\"quantity\":4}]}}}";
        JsonObject order = post("api/v1/users/" + signIn.get("id").getAsString() + "/orders.json", "{\"auth_token\":\""
                + signIn.get("authentication_token").getAsString() + "\",\"payment_method_id\":2,\"carts\":" + carts + "}");
        // The order is set to confirmed directly on the backend replacement.
        BackendServer.setOrderStatus(order.get("id").getAsString(), "confirmed");
    }

    private static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.baseUrl() + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST; no request method is set.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, which fails the test; a successful reply must
        // be a JSON object.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static String toast() {
        // Assumes the latest toast's view is a TextView.
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    /** The rows of a menu page with the given view type (2 the wishlist prompt, 3 a tile), from the top. */
    private static List<View> rowsOfType(View page, int type) throws Exception {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        // Walks adapter positions rather than children, since rows off screen have no views until
        // scrolled to.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            if (list.getAdapter().getItemViewType(position) != type) continue;
            // After the scroll's layout has run, findViewHolderForAdapterPosition finds this
            // position's holder; rows come back in adapter order, and an absent type gives an
            // empty list.
            list.scrollToPosition(position);
            waitUntil(() -> !list.isLayoutRequested());
            rows.add(list.findViewHolderForAdapterPosition(position).itemView);
        }
        return rows;
    }
}
