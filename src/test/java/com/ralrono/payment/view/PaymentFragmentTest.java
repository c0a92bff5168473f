/*
 * Takes a signed-in cart through the payment method screen to a placed order. checkoutToPay
 * prepares the same checkout for every test, and startNext and returnResult pass Intents and
 * results between screens by hand, in place of Android's activity stack. The first test pays cash
 * and takes the change as brownie points, then follows the order to confirmation and the rating
 * dialog. The second lets the card and Paytm payments fail and checks that each failure offers
 * cash on delivery instead.
 */
package com.ralrono.payment.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralrono.Payment;
import com.ralrono.PaymentWebView;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.CheckoutTestBase;
import com.ralrono.cart.model.CartDatabase;

import org.junit.Test;

import java.util.HashMap;

public class PaymentFragmentTest extends CheckoutTestBase {

    /** Signed in with dishes 1 and 8 (Rs 240 and Rs 30 delivery, Rs 150 of it in brownie points), address and slot chosen. */
    private static Checkout checkoutToPay() throws Exception {
        chooseArea();
        signIn();
        launch();
        addDishes(1, 8);
        prefs().setLong("delivery_address_id_v1", 1L);
        prefs().setInt("delivery_time_slot_id", 2);
        Checkout checkout = openCheckout(false);
        // Tapping the grand total after settle() leaves the payment screen as the next started
        // activity, which the tests pick up with startNext.
        checkout.screen.findViewById(R.id.rl_grand_total).performClick();
        settle();
        return checkout;
    }

    private static RecyclerView methods(Payment payment) {
        ViewGroup root = (ViewGroup) payment.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The payment fragment's root has the method list as its second child.
        return (RecyclerView) root.getChildAt(1);
    }

    @Test
    public void cashWithTheChangeAsPointsPlacesTheOrderAndConfirmsIt() throws Exception {
        Checkout checkout = checkoutToPay();
        Payment payment = startNext(checkout.screen, Payment.class);
        assertEquals("PAYMENT METHOD", text(payment, R.id.view_actionbar_title));
        RecyclerView methods = methods(payment);
        // rows() joins every row's label with a trailing "|", so the expected string lists the
        // methods in display order.
        assertEquals("Cash on Delivery|Credit / Debit Card or Net Banking|Paytm Wallet|MobiKwik Wallet|", rows(methods, R.id.label));

        row(methods, R.id.label, "Cash on Delivery").performClick();
        settle();
        layout(payment);
        // The exact change view is the parent of the method list, which it now holds.
        View change = (View) methods.getParent();
        assertEquals("PAY WITH EXACT CHANGE", text(payment, R.id.view_actionbar_title));
        RecyclerView options = (RecyclerView) ((ViewGroup) change).getChildAt(0).findViewById(R.id.recycler_view);
        // The order costs 240 + 30 - 150 = Rs 120 after points, and every option gives the change
        // as points: 150 - 120 = 30, 200 - 120 = 80, 500 - 120 = 380.
        assertEquals("Get 30 brownie points when you pay Rs 150 in cash|Get 80 brownie points when you pay Rs 200 in cash|"
                + "Get 380 brownie points when you pay Rs 500 in cash|", rows(options, R.id.tvDiscription));
        row(options, R.id.tvDiscription, "Get 30 brownie points when you pay Rs 150 in cash").findViewById(R.id.row_layout).performClick();
        layout(payment);
        assertEquals("Amount to pay: Rs 150", text(payment, R.id.pay_amount));
        // tvAddBP accepts the change as points; tvNotAddBP, used in the second test, declines it.
        payment.findViewById(R.id.tvAddBP).performClick();
        settle();

        // The payment screen's result is handed back to checkout, which places the order and moves
        // to confirmation.
        returnResult(payment, checkout.screen);
        QuickView cart = checkout.backToCart();
        assertEquals("ORDER CONFIRMATION", text(cart, R.id.view_actionbar_title));
        // Rs 120 is the amount left after Rs 150 of points: Rs 240 plus Rs 30 delivery is Rs 270.
        assertEquals("Rs 120", text(cart, R.id.tv_order_amount));
        assertFalse(text(cart, R.id.tv_order_no).isEmpty());
        cart.findViewById(R.id.tv_view_order_details).performClick();
        assertEquals("Cash on Delivery", text(cart, R.id.tv_payment_mode));
        assertEquals("30 brownie points for your change will be added to your wallet after delivery.", text(cart, R.id.tv_msg_add_bp));
        // Placing the order empties the local cart table.
        assertEquals(0, CartDatabase.getTotalItemCount(db()));

        // A little later the app asks for a rating.
        waitUntil(() -> cart.getSupportFragmentManager().findFragmentByTag("rate_app") != null);
        settle();
        View rate = ((DialogFragment) cart.getSupportFragmentManager().findFragmentByTag("rate_app")).getDialog().getWindow().getDecorView();
        assertEquals("Rate now", text(rate, R.id.btn_go_to_play_store));
    }

    @Test
    public void gatewaysThatAnswerUnpaidOfferCashInstead() throws Exception {
        Checkout checkout = checkoutToPay();
        Payment payment = startNext(checkout.screen, Payment.class);

        // Card: the gateway's page sends the browser to the failure address.
        row(methods(payment), R.id.label, "Credit / Debit Card or Net Banking").performClick();
        settle();
        PaymentWebView gateway = startNext(payment, PaymentWebView.class);
        // The gateway Intent carries its form as a HashMap in "data"; its "furl" entry is the
        // address of the failure page.
        HashMap<?, ?> form = (HashMap<?, ?>) gateway.getIntent().getSerializableExtra("data");
        WebView page = (WebView) gateway.findViewById(R.id.webView);
        // Finishing a page load at the failure address is what makes the screen report an unpaid
        // result.
        shadowOf(page).getWebViewClient().onPageFinished(page, (String) form.get("furl"));
        returnResult(gateway, payment);
        assertEquals("The payment did not go through. Pay cash on delivery instead?", alertMessage());
        // Declining cash leaves the payment screen open, so the next method can be tried on the
        // same screen.
        tapAlert(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(payment.isFinishing());

        // Paytm: its SDK answers that the transaction was not paid.
        row(methods(payment), R.id.label, "Paytm Wallet").performClick();
        settle();
        assertEquals("The payment did not go through. Pay cash on delivery instead?", alertMessage());
        // Accepting cash moves the screen to the exact change view, as a direct cash choice does.
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        layout(payment);
        assertEquals("PAY WITH EXACT CHANGE", text(payment, R.id.view_actionbar_title));
        // Declining the change as points still places the order, and the payment screen finishes
        // with RESULT_OK.
        payment.findViewById(R.id.tvNotAddBP).performClick();
        settle();
        assertTrue(payment.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(payment).getResultCode());
    }
}
