/*
 * Drives checkout for an order paid entirely with brownie points, then checks the confirmation
 * screen and where its banner leads. The inherited CheckoutTestBase helpers run in a fixed order:
 * area, sign-in, launch, cart and stored delivery choices come first, then checkout, payment and
 * the return to the cart screen.
 */
package com.ralrono.orderconfirmation.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.CheckoutTestBase;

import org.junit.Test;

public class OrderConfirmationTest extends CheckoutTestBase {

    @Test
    public void confirmationOfAnOrderPaidWithPointsLeadsOnThroughItsBanner() throws Exception {
        chooseArea();
        signIn();
        launch();
        addDishes(9);
        // The address and slot go into preferences before openCheckout, so checkout starts with
        // them already chosen.
        prefs().setLong("delivery_address_id_v1", 1L);
        prefs().setInt("delivery_time_slot_id", 4);
        Checkout checkout = openCheckout(false);
        checkout.screen.findViewById(R.id.rl_grand_total).performClick();
        settle();
        // Accepting the alert places the order with points; the amount of "Rs 0" asserted next
        // shows that nothing is left to pay.
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        QuickView cart = checkout.backToCart();
        assertEquals("ORDER CONFIRMATION", text(cart, R.id.view_actionbar_title));
        assertEquals("Rs 0", text(cart, R.id.tv_order_amount));
        cart.findViewById(R.id.tv_view_order_details).performClick();
        assertEquals("Brownie Points", text(cart, R.id.tv_payment_mode));

        // The banner names the screen to open next (here, gift a meal) to the screen below.
        cart.findViewById(R.id.confirm_banner).performClick();
        // The banner does not open a screen itself: it finishes the cart screen with RESULT_OK,
        // and the result extras name the target.
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
        Intent result = shadowOf(cart).getResultIntent();
        assertEquals("3", result.getStringExtra("data"));
        assertEquals("app", result.getStringExtra("type"));
        assertEquals("Gift A Meal", result.getStringExtra("id"));
    }
}
