/*
 * Drives the cart screen against the backend replacement. Each test prepares the area, the sign-in
 * and the cart dishes through the base class, then opens home and the cart from home's badge,
 * taps, and reads rows and totals. startNext registers the cart, so returnResult and recreate can
 * move it through its lifecycle later. The cross-selling dialog is read through its own window,
 * since its views are not in the cart's view tree.
 */
package com.ralrono.cart.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.CheckoutTestBase;

import org.junit.Test;

public class CartsTest extends CheckoutTestBase {

    /** Opens the cart from the home screen's cart badge, as the user does. */
    private QuickView openCartFromHome(HomeActivity home) throws Exception {
        // The badge starts the cart for a result; startNext pauses home and records the request
        // code that returnResult later needs to hand the emptied cart's result back.
        home.findViewById(R.id.layout_cart_badge).performClick();
        QuickView cart = startNext(home, QuickView.class);
        assertEquals(109, cart.getIntent().getIntExtra("QuickView", 0));
        return cart;
    }

    private static Dialog crossSellingDialog(QuickView cart) throws Exception {
        // The dialog is a fragment found by tag, so it exists only after the tap has been handled;
        // settle then lets its offered dishes arrive before callers read them.
        waitUntil(() -> cart.getSupportFragmentManager().findFragmentByTag("cross_selling_dialog") != null);
        settle();
        return ((DialogFragment) cart.getSupportFragmentManager().findFragmentByTag("cross_selling_dialog")).getDialog();
    }

    @Test
    public void cartChangesQuantitiesOffersMoreDishesAndGoesToCheckout() throws Exception {
        chooseArea();
        signIn();
        Intent home = launch();
        // One each of dishes 1 and 8, listed below as the thali and the gulab jamun.
        addDishes(1, 8);
        final QuickView cart = openCartFromHome(open(HomeActivity.class, home));
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.recycler_view);
        assertEquals("Paneer Butter Masala Thali|Gulab Jamun (2 pcs)|", rows(list, R.id.dish_name));
        assertEquals("Checkout Rs 240", text(cart, R.id.tvMealTotal));

        // One more thali: from 240 = thali + jamun and 420 = 2 thali + jamun, the thali is 180 and
        // the jamun is 60.
        list.getChildAt(0).findViewById(R.id.add_dish).performClick();
        layout(cart);
        assertEquals("2|1|", rows(list, R.id.dish_count));
        assertEquals("Checkout Rs 420", text(cart, R.id.tvMealTotal));

        // Checkout first offers other dishes of the same meal.
        cart.findViewById(R.id.tvMealTotal).performClick();
        View offer = crossSellingDialog(cart).getWindow().getDecorView();
        RecyclerView offers = (RecyclerView) offer.findViewById(R.id.recycler_view);
        assertEquals("Quinoa Veg Salad Bowl|Grilled Chicken Protein Bowl|", rows(offers, R.id.dish_name));
        row(offers, R.id.dish_name, "Quinoa Veg Salad Bowl").findViewById(R.id.add_dish).performClick();
        // The button reads OK once a dish has been added in the dialog; the signed-out test,
        // adding none, sees Skip.
        assertEquals("OK", text(offer, R.id.btn_submit));
        offer.findViewById(R.id.btn_submit).performClick();
        layout(cart);
        // The added bowl is listed between the two dishes and adds 610 - 420 = 190 to the total.
        assertEquals("Paneer Butter Masala Thali|Quinoa Veg Salad Bowl|Gulab Jamun (2 pcs)|", rows(list, R.id.dish_name));
        assertEquals("Checkout Rs 610", text(cart, R.id.tvMealTotal));

        // The second tap goes on: the cart is checked by the backend and checkout opens.
        cart.findViewById(R.id.tvMealTotal).performClick();
        waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(QuickView.class.getName(), checkout.getComponent().getClassName());
        assertEquals(110, checkout.getIntExtra("QuickView", 0));
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(checkout.getBooleanExtra("isGiftAMeal", true));
    }

    @Test
    public void signedOutUserIsSentToSignUpBeforeCheckout() throws Exception {
        chooseArea();
        Intent home = launch();
        addDishes(3);
        final QuickView cart = openCartFromHome(open(HomeActivity.class, home));
        cart.findViewById(R.id.tvMealTotal).performClick();
        // The dialog must be showing before the rotation, so the recreated screen has to bring it
        // back.
        crossSellingDialog(cart);
        // After a rotation the dialog still lists the offered dishes.
        QuickView rotated = (QuickView) screens.get(cart).recreate().get();
        // The recreated activity is a new object, so the dialog is looked up in its fragment
        // manager; screens has its controller because startNext opened the cart.
        View offer = crossSellingDialog(rotated).getWindow().getDecorView();
        assertNotEquals("", rows((RecyclerView) offer.findViewById(R.id.recycler_view), R.id.dish_name));
        assertEquals("Skip", text(offer, R.id.btn_submit));
        offer.findViewById(R.id.btn_submit).performClick();

        // With no user signed in, skipping starts a screen with QuickView 3 rather than the
        // checkout's 110.
        Intent next = shadowOf(rotated).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("QuickView", 0));
    }

    @Test
    public void removingDishesAsksFirstAndTheEmptyCartCloses() throws Exception {
        chooseArea();
        signIn();
        HomeActivity home = open(HomeActivity.class, launch());
        addDishes(1, 8);
        QuickView cart = openCartFromHome(home);
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.recycler_view);

        // The second row is the jamun at count 1, so minus would drop it and the cart asks first;
        // the negative button keeps both rows.
        list.getChildAt(1).findViewById(R.id.minus_dish).performClick();
        assertEquals("Remove this dish from your cart?", alertMessage());
        tapAlert(DialogInterface.BUTTON_NEGATIVE);
        layout(cart);
        assertEquals("Paneer Butter Masala Thali|Gulab Jamun (2 pcs)|", rows(list, R.id.dish_name));

        list.getChildAt(1).findViewById(R.id.minus_dish).performClick();
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        layout(cart);
        assertEquals("Paneer Butter Masala Thali|", rows(list, R.id.dish_name));
        assertEquals("Checkout Rs 180", text(cart, R.id.tvMealTotal));

        list.getChildAt(0).findViewById(R.id.minus_dish).performClick();
        assertEquals("This is the last dish in your cart. Remove it and empty the cart?", alertMessage());
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        // Confirming empties and finishes the cart; returnResult checks that and delivers the
        // result to home by the recorded request code.
        returnResult(cart, home);

        // Back home, the empty cart does not open.
        home.findViewById(R.id.layout_cart_badge).performClick();
        // With an empty cart the badge starts nothing and home shows a message instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Your cart is empty.", text(home, R.id.process_message));
    }
}
