/*
 * Tests the dish page opened from the menu or from a dish link. Menu tests reach the page through
 * openHome and openShop from MenuTestBase; link tests build the Intent with link(). Because
 * Robolectric only records started activities, each test builds the next screen by hand from the
 * recorded Intent. The tests cover the tabs, cart footer and suggestions, a link without a
 * delivery area, a dish served on another day than the cart, a slug with no dish, and sharing with
 * and without the target app installed. Values such as prices and names come from the test
 * backend's menu.
 */
package com.ralrono.productpage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.RalronoApp;
import com.ralrono.dailymenu.view.MenuTestBase;
import com.ralrono.location.model.Locality;
import com.ralrono.location.view.LocationSearchActivity;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppUtils2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class DishViewActivityTest extends MenuTestBase {

    /** A dish of the menu, its tabs and suggestions, into the cart and on to the cart. */
    @Test
    public void aDishFromTheMenuGoesIntoTheCart() throws Exception {
        HomeActivity home = openHome();
        View page = openShop(home, "Home Meals");
        tap(row(page, "Paneer Butter Masala Thali").findViewById(R.id.dish_name));
        // Tapping the dish name only records the started Intent, which is then built into the dish
        // page.
        Intent opened = shadowOf(home).getNextStartedActivity();
        DishViewActivity dish = Robolectric.buildActivity(DishViewActivity.class, opened).setup().get();
        // The suggestion list is shown last, so waiting for it makes sure the whole page has
        // loaded.
        waitUntil(() -> dish.findViewById(R.id.rv_cross_selling).isShown());

        assertEquals("Paneer Butter Masala Thali", text(dish, R.id.dish_name));
        assertEquals("₹180", text(dish, R.id.sell_price));
        assertEquals("4.5", text(dish, R.id.rating_text));
        TabLayout tabs = (TabLayout) dish.findViewById(R.id.tab_layout);
        assertEquals("Ingredients", tabs.getTabAt(0).getText());
        assertEquals("Nutrition", tabs.getTabAt(1).getText());
        // The third tab has no fixed title; selecting it loads text into the pager, which is then
        // searched for a review sentence.
        tabs.getTabAt(2).select();
        waitUntil(() -> findText(dish.findViewById(R.id.view_pager), "Paneer was soft and the gravy was just right.") != null);

        tap(dish.findViewById(R.id.add));
        assertEquals("1 in cart", text(dish, R.id.tv_cart));
        assertEquals("1", text(dish, R.id.tvFooterCartCount));
        // The footer total comes from the app's own format string, so the expected text is built
        // with R.string.rs_cart_total and 180.
        assertEquals(dish.getString(R.string.rs_cart_total, 180), text(dish, R.id.tvFooterCartTotal));

        // findText returns the name's TextView; two getParent calls reach the suggestion row that
        // holds its add button.
        View suggestion = (View) findText(dish.findViewById(R.id.rv_cross_selling), "Chicken Biryani Bowl").getParent().getParent();
        tap(suggestion.findViewById(R.id.add));
        assertEquals("2", text(dish, R.id.tvFooterCartCount));
        // The total is the thali's 180 plus the bowl's 220, giving 400.
        assertEquals(dish.getString(R.string.rs_cart_total, 400), text(dish, R.id.tvFooterCartTotal));

        tap(dish.findViewById(R.id.cartFooterLayout));
        ShadowActivity.IntentForResult cart = shadowOf(dish).getNextStartedActivityForResult();
        assertEquals(QuickView.class.getName(), cart.intent.getComponent().getClassName());
        // The cart is opened for a result, with the screen code 109 in the "QuickView" extra.
        assertEquals(109, cart.intent.getIntExtra("QuickView", 0));
    }

    /**
     * A dish link (slug and date, as the launcher sends it) with no delivery area yet: the dish
     * shows with "check availability", which asks for the area; once one is chosen it can be added.
     */
    @Test
    public void aDishLinkWithoutAnAreaAsksForTheArea() throws Exception {
        // The controller is kept so that the lifecycle can be driven by hand while the area search
        // is open.
        ActivityController<DishViewActivity> controller = Robolectric.buildActivity(DishViewActivity.class, link("mango-phirni")).setup();
        DishViewActivity dish = controller.get();
        waitUntil(() -> "Mango Phirni".equals(text(dish, R.id.dish_name)));
        assertEquals("Only 4 left", text(dish, R.id.tv_availability_msg));
        // Without an area only the availability check is offered; the add button stays hidden.
        assertFalse(dish.findViewById(R.id.add).isShown());

        tap(dish.findViewById(R.id.tv_check_availability));
        ShadowActivity.IntentForResult areaSearch = shadowOf(dish).getNextStartedActivityForResult();
        assertEquals(LocationSearchActivity.class.getName(), areaSearch.intent.getComponent().getClassName());
        // Request code 12 ties the area search's result back to this page.
        assertEquals(12, areaSearch.requestCode);

        // Pausing and stopping mimics the page going behind the area search before its result
        // arrives.
        controller.pause().stop();
        Locality area = new Locality();
        area.localityId = 202;
        area.name = "Kothrud";
        area.parentId = 2;
        area.pinCode = 411038;
        // changeLocality stores Kothrud as the chosen area, as the search screen would before
        // returning.
        Locality.changeLocality(area, 0, RalronoApp.getInstance().getAppComponent().analytics(),
                RalronoApp.getInstance().getAppComponent().sessionManager());
        controller.restart();
        // The result is delivered between restart and resume, matching the order in which Android
        // hands back a result.
        shadowOf(dish).receiveResult(areaSearch.intent, Activity.RESULT_OK, new Intent().putExtra("data", "success"));
        controller.resume();
        waitUntil(() -> dish.findViewById(R.id.add).isShown());
        assertFalse(dish.findViewById(R.id.tv_check_availability).isShown());
    }

    /**
     * A dish served on another day than the cart's: adding it asks to empty the cart, then moves
     * the menu to that day and adds it there.
     */
    @Test
    public void aDishOfAnotherDayMovesTheCartToThatDay() throws Exception {
        HomeActivity home = openHome();
        // The thali goes into a cart for today's menu date, which the link below then contradicts.
        tap(row(openShop(home, "Home Meals"), "Paneer Butter Masala Thali").findViewById(R.id.add));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        Intent link = link("chicken-biryani-bowl");
        // The link names a cart date two days ahead, while the existing cart still belongs to
        // today.
        link.putExtra("cart_date", ApiKeys.dateFormat.format(day.getTime()));
        DishViewActivity dish = Robolectric.buildActivity(DishViewActivity.class, link).setup().get();
        waitUntil(() -> "Chicken Biryani Bowl".equals(text(dish, R.id.dish_name)));
        // The footer still counts the one thali already in the cart.
        assertEquals("1", text(dish, R.id.tvFooterCartCount));

        tap(dish.findViewById(R.id.add));
        // Adding warns with the date change alert before anything leaves the cart.
        assertEquals(dish.getString(R.string.msg_date_change_alert), dialogMessage());
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        day.add(Calendar.DAY_OF_MONTH, 1); // served the day after
        // After accepting, the stored menu date is today plus three days.
        assertEquals(ApiKeys.dateFormat.format(day.getTime()),
                AppUtils2.getDailyMenuDateString(RalronoApp.getInstance().getAppComponent().sessionManager()));
        assertTrue(text(dish, R.id.process_message).startsWith("You have selected"));
        assertEquals("1 in cart", text(dish, R.id.tv_cart));
        // The cart now holds only the bowl, at 220, because the thali was removed with the old
        // day.
        assertEquals(dish.getString(R.string.rs_cart_total, 220), text(dish, R.id.tvFooterCartTotal));
    }

    /** A link naming no dish shows the server's answer instead of a dish. */
    @Test
    public void aLinkToNoDishShowsTheServersMessage() throws Exception {
        // An empty slug makes the backend answer with a message in place of a dish.
        DishViewActivity dish = Robolectric.buildActivity(DishViewActivity.class, link("")).setup().get();
        waitUntil(() -> dish.findViewById(R.id.process_message).isShown());
        assertEquals("Dish not found.", text(dish, R.id.process_message));
        // The dish name stays empty when no dish is found.
        assertEquals("", text(dish, R.id.dish_name));
    }

    /** Sharing goes to the chosen app when the phone has it, else to its store page. */
    @Test
    public void shareGoesToTheAppOrToItsStorePage() throws Exception {
        DishViewActivity dish = Robolectric.buildActivity(DishViewActivity.class, link("gulab-jamun-2-pcs")).setup().get();
        waitUntil(() -> "Gulab Jamun (2 pcs)".equals(text(dish, R.id.dish_name)));

        // With WhatsApp not installed, the tap opens its Play Store page.
        tap(dish.findViewById(R.id.iv_whatsapp));
        Intent store = shadowOf(dish).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", store.getDataString());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package makes the package manager report
        // WhatsApp as installed.
        shadowOf(dish.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(dish.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        tap(dish.findViewById(R.id.iv_whatsapp));
        Intent share = shadowOf(dish).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Gulab Jamun (2 pcs)", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The Intent the launcher makes for a dish link (SplashPresenter). */
    private static Intent link(String slug) {
        // The link carries the slug and the current menu date, which tests may then override.
        Intent intent = new Intent(RalronoApp.getInstance(), DishViewActivity.class);
        intent.putExtra("food_item_slug", slug);
        intent.putExtra("cart_date", AppUtils2.getDailyMenuDateString(RalronoApp.getInstance().getAppComponent().sessionManager()));
        return intent;
    }
}
