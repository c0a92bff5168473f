/*
 * Drives the gift-a-meal flow through the app's own screens under Robolectric, using the
 * CheckoutTestBase helpers to choose an area, sign in, fill the cart and pass between activities.
 * The first test follows the drawer's Gift A Meal item through its explanation screen and the
 * prompt that empties a non-empty cart. It continues through the area search started in gift mode
 * and back to home, whose cart then opens as the gift cart. The second test starts from a filled
 * cart with a stored delivery address and time slot, writes the gift message at checkout and
 * places the order. Both keep the helpers' order: area and sign-in before launch, and each
 * finished screen's result returned to its caller before the next step.
 */
package com.ralrono.giftmeal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.CheckoutTestBase;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.location.view.LocationSearchActivity;

import org.junit.Test;

public class GiftAMealFragmentTest extends CheckoutTestBase {

    /**
     * Joins the title text of each list child, each followed by '|', so four steps give
     * "A|B|C|D|". Children without the title view are skipped, and only children the ListView has
     * created are seen.
     */
    private static String steps(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.gm_body_title_tv);
            if (title != null) titles.append(((TextView) title).getText()).append('|');
        }
        return titles.toString();
    }

    @Test
    public void giftAMealExplainsTheStepsAndOpensTheGiftMenuOfTheirArea() throws Exception {
        chooseArea();
        signIn();
        Intent start = launch();
        // The cart holds one dish before home opens, so that Gift Now has something to clear, as
        // the alert below counts.
        addDishes(1);
        HomeActivity home = open(HomeActivity.class, start);
        // The drawer row is found by its header text, and the tap goes to the row's layoutMenu
        // container.
        row((RecyclerView) home.findViewById(R.id.rv_left_drawer), R.id.header_title, "Gift A Meal")
                .findViewById(R.id.layoutMenu).performClick();
        QuickView gift = startNext(home, QuickView.class);
        assertEquals("GIFT A MEAL", text(gift, R.id.view_actionbar_title));
        assertEquals("How gifting a meal works", text(gift, R.id.gm_main_body_title_tv));
        assertEquals("Pick their location|Choose the meal|Add a message|We deliver|",
                steps((ListView) gift.findViewById(R.id.gm_body_listView)));

        // The dish already in the cart has to go first.
        gift.findViewById(R.id.giftNowButton).performClick();
        // The count of 1 in the message comes from the single dish added above.
        assertEquals("Your cart has 1 item. It will be removed to gift a meal. Continue?", alertMessage());
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        // Confirming empties the cart in the database before the area search is started.
        assertEquals(0, CartDatabase.getTotalItemCount(db()));
        LocationSearchActivity area = startNext(gift, LocationSearchActivity.class);
        // The area search is told through this extra that it is choosing a place for a gift.
        assertTrue(area.getIntent().getBooleanExtra("isGiftAMeal", false));
        RecyclerView areas = (RecyclerView) area.findViewById(R.id.recycler_view);
        // Picks the last area the search list shows.
        areas.getChildAt(areas.getChildCount() - 1).performClick();
        settle();
        // Results go back in reverse order of opening: the area search reports to the gift screen,
        // then the gift screen reports to home.
        returnResult(area, gift);
        returnResult(gift, home);

        // Home now shows the menu of that area as a gift menu: its cart is the gift cart.
        addDishes(8);
        Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        menu.getView().findViewById(R.id.layoutCart).performClick();
        QuickView cart = startNext(home, QuickView.class);
        // The cart screen is opened with QuickView type 109, and it lists only the dish added
        // after the gift area was chosen.
        assertEquals(109, cart.getIntent().getIntExtra("QuickView", 0));
        assertEquals("GIFT A MEAL CART", text(cart, R.id.view_actionbar_title));
        assertEquals("Gulab Jamun (2 pcs)|", rows((RecyclerView) cart.findViewById(R.id.recycler_view), R.id.dish_name));
    }

    @Test
    public void giftMessageIsWrittenAtCheckoutAndSentWithTheOrder() throws Exception {
        chooseArea();
        signIn();
        launch();
        addDishes(8);
        // With an address id and a time slot already in preferences, checkout needs neither picked
        // on screen.
        prefs().setLong("delivery_address_id_v1", 1L);
        prefs().setInt("delivery_time_slot_id", 1);
        Checkout checkout = openCheckout(true);
        assertEquals("GIFT A MEAL CART", text(checkout.screen, R.id.view_actionbar_title));
        assertEquals("Add a personal message", text(checkout.screen, R.id.tvMessage));

        checkout.screen.findViewById(R.id.layoutSendMessage).performClick();
        QuickView message = startNext(checkout.screen, QuickView.class);
        assertEquals("Personal Message", text(message, R.id.view_actionbar_title));
        RecyclerView messages = (RecyclerView) message.findViewById(R.id.recycler_view);
        assertEquals("Enjoy a warm home-cooked meal on me!|Thinking of you. Have a lovely lunch!|Get well soon, and eat well!|"
                + "Happy birthday! Dinner is on me tonight.|Custom Message|", rows(messages, R.id.tv_name));
        // Picks a preset message; the submit that follows still needs the receiver's name.
        row(messages, R.id.tv_name, "Get well soon, and eat well!").performClick();

        // Whom the meal is for must be filled in.
        message.findViewById(R.id.submit_custom_msg_btn).performClick();
        // The first submit has no receiver name, so an error shows and the message screen stays
        // open.
        assertEquals("Please enter receiver name", text(message, R.id.process_message));
        assertFalse(message.isFinishing());
        ((EditText) message.findViewById(R.id.editText_receiver_name)).setText("Ravi");
        message.findViewById(R.id.submit_custom_msg_btn).performClick();
        returnResult(message, checkout.screen);
        assertEquals("Get well soon, and eat well!", text(checkout.screen, R.id.tvMessage));

        // Brownie points pay for it all, so the order is placed here.
        checkout.screen.findViewById(R.id.rl_grand_total).performClick();
        settle();
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(checkout.screen).getResultCode());
        QuickView cart = checkout.backToCart();
        assertEquals("ORDER CONFIRMATION", text(cart, R.id.view_actionbar_title));
        // The confirmation sends the message with the order and forgets it.
        assertEquals("", prefs().getString("giftmeal_message"));
    }
}
