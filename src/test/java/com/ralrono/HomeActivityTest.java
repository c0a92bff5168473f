package com.ralrono;

import static com.ralrono.HomeScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.cart.model.CartDatabase;
import com.ralrono.dailymenu.view.DailyMenuHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The home screen: the area and the day's menu under a toolbar with the cart, drawers built
 * from the settings' drawer items, banners and tiles, the saved address of a signed-in user, the
 * track-order sheet and the review dialog.
 */
public class HomeActivityTest extends AppTest {

    /** The screen a QuickView intent puts in its frame (created, not yet started: it loads nothing). */
    private static Fragment screenOf(Intent quickView) {
        QuickView screen = Robolectric.buildActivity(QuickView.class, quickView).create().get();
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The user's path: from the launcher the home screen shows the chosen area, the menu's day
     * and its shops; the drawer lists what a signed-out user may open (sign-in first:
     * LoginJobsTest), and an item opens its screen.
     */
    @Test
    public void homeShowsTheMenuAndTheDrawerOpensAScreen() throws Exception {
        areaChosenBefore();
        HomeActivity home = launchHome();
        assertEquals("Koregaon Park", text(home, R.id.tv_toolbar_title));
        assertTrue(text(home, R.id.tv_toolbar_progress).startsWith("Today"));
        assertEquals("Order up to 3 days ahead", text(home, R.id.tv_pre_order_days));
        waitUntil(() -> {
            settle(home);
            return findText(home.findViewById(R.id.frameLayout), "Healthy Bowls") != null;
        });
        assertNull("shown after sign-in only", drawerRow(home, "Address Book", null));

        clickRow(drawerRow(home, "Gift A Meal", null));
        Intent giftAMeal = shadowOf(home).getNextStartedActivity();
        assertEquals("GiftAMealFragment", screenOf(giftAMeal).getClass().getSimpleName());
    }

    /**
     * Each item of both drawers (as the seed's settings list them) reaches its own screen; "Daily
     * Menu" shows the menu again.
     */
    @Test
    public void everyDrawerItemReachesItsScreen() throws Exception {
        areaChosenBefore();
        signedInBefore();
        HomeActivity home = launchHome();
        String[][] items = {
                {"Upcoming Orders", "My Orders", "OrdersUpcomingFragment"},
                {"Previous Orders", "My Orders", "OrdersPreviousFragment"},
                {"Brownie Points", null, "HolaWallet"},
                {"Address Book", null, "AccountAddressInfo"},
                {"My Coupons", "Offers", "Offers"},
                {"Refer A Friend", "Offers", "FreeMeal"},
                {"Corporate Offers", "Offers", "OfferCorporateStarted"},
                {"Party Order", null, "PartyOrder"},
                {"Health Assist", null, "HealthAssistStart"},
                {"Tell us what you like", null, "DidNotLikeAnything"},
                {"Contact Us", null, "ContactUs"},
                {"Food Blog", null, "CustomWebView"},
                {"My Account", null, "AccountGeneralInfo"},
                {"Change Password", null, "ChangePassword"},
                {"Terms & Conditions", null, "CustomWebView"},
        };
        for (String[] item : items) {
            clickRow(drawerRow(home, item[0], item[1]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertNotNull(item[0], next);
            assertEquals(item[0], item[2], screenOf(next).getClass().getSimpleName());
        }
        clickRow(drawerRow(home, "Daily Menu", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DailyMenuHome);
    }

    /**
     * A signed-in user with an empty cart gets the one saved address as the area: the title shows
     * its two lines. With dishes in the cart the area stays as it was.
     */
    @Test
    public void savedAddressBecomesTheAreaWhenTheCartIsEmpty() throws Exception {
        areaChosenBefore();
        signedInBefore();
        dishInCartBefore();
        HomeActivity home = launchHome();
        assertEquals("Koregaon Park", text(home, R.id.tv_toolbar_title));

        CartDatabase.clearCart(RalronoApp.getInstance().getAppComponent().analytics());
        home = launchHome();
        assertEquals("12 Lane 6, Koregaon Park", text(home, R.id.tv_toolbar_title));
        assertEquals("Near Osho Garden", text(home, R.id.tv_toolbar_subtitle));
    }

    /**
     * A dispatched order shows the track bar; tapping it opens the sheet with the order and its
     * ETA. Once the order is no longer upcoming the bar goes when the home screen comes back.
     */
    @Test
    public void trackOrderSheetShowsForADispatchedOrder() throws Exception {
        areaChosenBefore();
        signedInBefore();
        String order = orderPlacedBefore();
        BackendServer.setOrderStatus(order, "dispatched");
        final HomeActivity home = launchHome();
        final View bar = home.findViewById(R.id.tv_bottom_sheet_title);
        waitUntil(() -> bar.getVisibility() == View.VISIBLE);

        bar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Order #10001", ((TextView) sheet.findViewById(R.id.tv_order_status)).getText().toString());
        assertTrue(((TextView) sheet.findViewById(R.id.tv_eta)).getText().toString().startsWith("Arriving by"));
        sheet.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());

        BackendServer.setOrderStatus(order, "cancelled");
        toBackAndFront();
        waitUntil(() -> bar.getVisibility() != View.VISIBLE);
    }

    /**
     * The review dialog of a delivered order (OrderReviewDialogFragmentTest) does not show when
     * the settings hide reviews.
     */
    @Test
    public void noReviewDialogWhenReviewsAreHidden() throws Exception {
        areaChosenBefore();
        signedInBefore();
        BackendServer.setOrderStatus(orderPlacedBefore(), "delivered");
        BackendServer.setSetting("order_review_settings", "\"hidden\"");
        assertNoReviewDialog(launchHome());
    }

    /** The settings' answer comes before the track bar of an upcoming order shows (the bar needs two more answers). */
    private static void assertNoReviewDialog(final HomeActivity home) throws Exception {
        waitUntil(() -> home.findViewById(R.id.tv_bottom_sheet_title).getVisibility() == View.VISIBLE);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("OrderReviewDialogFragment"));
    }

    /**
     * The menu's cart bar follows the cart (the toolbar badge: DailyMenuTest): an empty cart says
     * so when the bar is tapped; a dish added shows its count and the total, and the bar then
     * opens the cart.
     */
    @Test
    public void cartBarFollowsTheCart() throws Exception {
        areaChosenBefore();
        HomeActivity home = launchHome();
        RecyclerView dishes = openShop(home, "Home Meals");
        assertEquals("Cart is empty", text(home, R.id.tvCartTotal));
        home.findViewById(R.id.layoutCart).performClick();
        assertEquals("Your cart is empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        View firstDish = (View) findText(dishes, "Paneer Butter Masala Thali").getParent().getParent();
        findText(firstDish, "ADD").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvCartCount).getVisibility());
        assertEquals("1", text(home, R.id.tvCartCount));
        assertEquals("View cart Rs 180", text(home, R.id.tvCartTotal));
        home.findViewById(R.id.layoutCart).performClick();
        assertEquals(109, shadowOf(home).getNextStartedActivity().getIntExtra("QuickView", 0));
    }

    /** A banner of the menu opens its page, under the banner's name. */
    @Test
    public void bannerOpensItsPage() throws Exception {
        areaChosenBefore();
        HomeActivity home = launchHome();
        ViewGroup banners = (ViewGroup) home.findViewById(R.id.banner_view_pager);
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(banners.getChildAt(i).getTag())) banners.getChildAt(i).performClick();
        }
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(36, page.getIntExtra("QuickView", 0));
        assertEquals("Gift a meal to someone you love", page.getStringExtra("HeaderTitle"));
        assertTrue(page.getStringExtra("url").startsWith(BackendServer.baseUrl() + "images/banner-1.png"));
    }
}
