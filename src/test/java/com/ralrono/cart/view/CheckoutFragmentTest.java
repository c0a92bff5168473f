/*
 * Drives the checkout screen end to end against the test backend. Each test chooses an area, signs
 * in, launches the app and fills the cart through signedInWithDishes, then opens checkout and taps
 * through address, time, coupon and payment. Sub-screens such as the address list and the time
 * slots are taken from what the checkout started, and their choice is handed back with
 * returnResult, so click, startNext and returnResult must run in that order. Assertions read the
 * bill rows, the process message and the extras of the activity started for payment, where the
 * cart JSON carries the chosen ids.
 */
package com.ralrono.cart.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralrono.Payment;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.CheckoutTestBase;
import com.ralrono.payment.model.CreateOrderApiResponse;
import com.ralrono.utils.AppUtils2;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import backend.BackendServer;

public class CheckoutFragmentTest extends CheckoutTestBase {

    /**
     * Shared setup whose order matters: signIn follows the area choice, and dishes are added only
     * once the app is launched. The dish ids are the backend's seed ids.
     */
    private static void signedInWithDishes(int... dishIds) throws Exception {
        chooseArea();
        signIn();
        launch();
        addDishes(dishIds);
    }

    @Test
    public void checkoutTakesAddressTimeAndCouponThenOpensPayment() throws Exception {
        signedInWithDishes(1, 2);
        // openCheckout(false) returns a holder whose screen field is the checkout activity; only
        // that screen is used.
        QuickView checkout = openCheckout(false).screen;
        assertEquals("CHECKOUT", text(checkout, R.id.view_actionbar_title));
        assertEquals("Select delivery address", text(checkout, R.id.tvDeliveryAddressHint));
        assertTrue(checkout.findViewById(R.id.have_coupon).isShown());
        assertFalse(checkout.findViewById(R.id.tv_coupon_code).isShown());
        RecyclerView bill = (RecyclerView) checkout.findViewById(R.id.rv_payment_components);
        // rows joins each row's text with a trailing bar, so four rows give four bars. The brownie
        // points row shows because the wallet is in use until the box is unticked, as the next
        // test shows.
        assertEquals("Cart total|Delivery charge|Brownie Points used|To pay|", rows(bill, R.id.tv_display_name));
        // The bill adds up: a 400 cart total, free delivery and 150 brownie points off give 400 -
        // 150 = 250 to pay.
        assertEquals("₹400|FREE|- ₹150|₹250|", rows(bill, R.id.tv_value));

        checkout.findViewById(R.id.layoutAddress).performClick();
        QuickView addresses = startNext(checkout, QuickView.class);
        assertEquals("Select Delivery Address", text(addresses, R.id.view_actionbar_title));
        row((RecyclerView) addresses.findViewById(R.id.recyclerview), R.id.tv_title, "Home").performClick();
        // returnResult hands the chosen Home address back to checkout as an activity result, which
        // fills tvDeliveryAddress.
        returnResult(addresses, checkout);
        assertEquals("12 Lane 6, Koregaon Park, Near Osho Garden, Koregaon Park - 101", text(checkout, R.id.tvDeliveryAddress));

        checkout.findViewById(R.id.layoutTime).performClick();
        QuickView slots = startNext(checkout, QuickView.class);
        RecyclerView slotList = (RecyclerView) slots.findViewById(R.id.recycler_view);
        // Three 45-minute slots. The second is picked here and later reaches the cart as
        // delivery_time_slot_id 2.
        assertEquals("12:00 PM - 12:45 PM|12:45 PM - 13:30 PM|13:30 PM - 14:15 PM|", rows(slotList, R.id.label));
        row(slotList, R.id.label, "12:45 PM - 13:30 PM").performClick();
        returnResult(slots, checkout);
        assertEquals("12:45 PM - 13:30 PM", text(checkout, R.id.tvDeliveryTime));

        checkout.findViewById(R.id.have_coupon).performClick();
        // Tapping have_coupon opens the coupon list; a layout pass is forced so its rows exist
        // before rows reads them.
        layout(checkout);
        RecyclerView coupons = (RecyclerView) checkout.findViewById(R.id.rv_coupons);
        assertEquals("WELCOME50|FLAT40|CASHBACK20|HELLO1|", rows(coupons, R.id.tv_coupon));
        row(coupons, R.id.tv_coupon, "FLAT40").findViewById(R.id.rl_coupon).performClick();
        settle();
        layout(checkout);
        assertEquals("Coupon applied! You save ₹40.", text(checkout, R.id.process_message));
        assertEquals("FLAT40 applied", text(checkout, R.id.tv_coupon_code));
        // FLAT40 takes 40 off the 250 to pay, so the grand total becomes 250 - 40 = 210.
        assertEquals("Grand total: Rs 210", text(checkout, R.id.tvGrandTotal));

        checkout.findViewById(R.id.rl_grand_total).performClick();
        settle();
        // Tapping the grand total bar starts Payment with the coupon code, the amount 210, the
        // wallet flag and the cart as JSON in data.
        Intent payment = shadowOf(checkout).getNextStartedActivity();
        assertEquals(Payment.class.getName(), payment.getComponent().getClassName());
        assertEquals("FLAT40", payment.getStringExtra("Coupon"));
        assertEquals(210, payment.getIntExtra("cart_value", 0));
        assertTrue(payment.getBooleanExtra("Wallet", false));
        String cart = payment.getStringExtra("data");
        // The cart text is passed as the assertion message, so a failure prints the whole JSON.
        assertTrue(cart, cart.contains("\"delivery_time_slot_id\":2") && cart.contains("\"delivery_address_id\":1"));
    }

    @Test
    public void checkoutExplainsWhatIsMissingOrWrong() throws Exception {
        // With a single dish and no stored address or slot, checkout refuses to go on until each
        // is given.
        signedInWithDishes(1);
        QuickView checkout = openCheckout(false).screen;

        // No delivery time chosen yet.
        checkout.findViewById(R.id.rl_grand_total).performClick();
        assertEquals("Please select a delivery time.", text(checkout, R.id.process_message));
        // A refusal only shows the process message and starts no activity.
        assertNull(shadowOf(checkout).getNextStartedActivity());

        // A typed code the backend does not know.
        checkout.findViewById(R.id.have_coupon).performClick();
        ((EditText) checkout.findViewById(R.id.et_coupon_code)).setText("NOPE");
        // The apply button reads Apply only once a code is typed, so the test waits for that label
        // before clicking.
        waitUntil(() -> "Apply".equals(text(checkout, R.id.btn_apply_coupon)));
        checkout.findViewById(R.id.btn_apply_coupon).performClick();
        settle();
        assertEquals("Invalid coupon code NOPE", text(checkout, R.id.process_message));
        // After the unknown code the have_coupon link shows again for another try.
        assertTrue(checkout.findViewById(R.id.have_coupon).isShown());

        // A coupon whose minimum the cart does not reach.
        checkout.findViewById(R.id.have_coupon).performClick();
        layout(checkout);
        RecyclerView coupons = (RecyclerView) checkout.findViewById(R.id.rv_coupons);
        row(coupons, R.id.tv_coupon, "FLAT40").findViewById(R.id.rl_coupon).performClick();
        settle();
        // The cart does not reach FLAT40's minimum, so the coupon is not applied and the message
        // names the shortfall.
        assertEquals("Add dishes worth ₹120 more to use FLAT40", text(checkout, R.id.process_message));
        // The total stays at the dish total less brownie points: 210 - 150 = 60, with 210 as shown
        // once the wallet is off.
        assertEquals("Grand total: Rs 60", text(checkout, R.id.tvGrandTotal));

        // Paying without the brownie points (a tap presses the box before it toggles).
        checkout.findViewById(R.id.cb_wallet).setPressed(true);
        checkout.findViewById(R.id.cb_wallet).performClick();
        settle();
        layout(checkout);
        assertEquals("Grand total: Rs 210", text(checkout, R.id.tvGrandTotal));
        // With the wallet off, the brownie row leaves the bill as well.
        assertEquals("Cart total|Delivery charge|To pay|", rows((RecyclerView) checkout.findViewById(R.id.rv_payment_components), R.id.tv_display_name));
    }

    @Test
    public void freeDeliveryTimeIsPickedOnTheClock() throws Exception {
        // This backend setting switches checkout from fixed slots to a free time picked on a
        // clock.
        BackendServer.setSetting("custom_delivery_time", "true");
        signedInWithDishes(1);
        // With an address already stored, checkout opens with the earliest time filled in and its
        // box ticked.
        prefs().setLong("delivery_address_id_v1", 1L);
        QuickView checkout = openCheckout(false).screen;
        assertEquals("12:00 PM", text(checkout, R.id.tvDeliveryTime));
        CheckBox earliest = (CheckBox) checkout.findViewById(R.id.cb_fastest_delivery_time);
        assertEquals("Earliest delivery at 12:00 PM", earliest.getText().toString());
        assertTrue(earliest.isChecked());

        checkout.findViewById(R.id.layoutTime).performClick();
        settle();
        TimePickerDialog picker = (TimePickerDialog) checkout.getFragmentManager().findFragmentByTag("time_picker");
        // The material time picker is found by its fragment tag; pressing OK without turning the
        // clock accepts the time it opened on.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        settle();
        assertEquals("12:15 PM", text(checkout, R.id.tvDeliveryTime));
        // That time is 12:15, not the earliest 12:00, so choosing it unticks the earliest box.
        assertFalse(earliest.isChecked());

        checkout.findViewById(R.id.rl_grand_total).performClick();
        settle();
        String cart = shadowOf(checkout).getNextStartedActivity().getStringExtra("data");
        // A free time travels in the cart as hour and minute fields instead of a slot id.
        assertTrue(cart, cart.contains("\"hour\":12,\"minute\":15"));
    }

    @Test
    public void orderPaidWithBrowniePointsIsPlacedWithoutPayment() throws Exception {
        signedInWithDishes(8);
        prefs().setLong("delivery_address_id_v1", 1L);
        prefs().setInt("delivery_time_slot_id", 1);
        QuickView checkout = openCheckout(false).screen;
        assertEquals("12:00 PM - 12:45 PM", text(checkout, R.id.tvDeliveryTime));
        // With dish 8, stored address and slot 1, the brownie points cover the cart, so the bar
        // reads PLACE ORDER instead of a total.
        assertEquals("PLACE ORDER", text(checkout, R.id.tvGrandTotal));

        checkout.findViewById(R.id.rl_grand_total).performClick();
        settle();
        assertEquals("Place this order using your brownie points?", alertMessage());
        tapAlert(DialogInterface.BUTTON_POSITIVE);

        // No Payment screen starts; checkout finishes with RESULT_OK and the created order, net
        // amount 0, in its result intent.
        assertTrue(checkout.isFinishing());
        assertNull(shadowOf(checkout).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        CreateOrderApiResponse order = shadowOf(checkout).getResultIntent().getParcelableExtra("data");
        assertEquals(0, order.netAmount);
    }

    @Test
    public void cakeTakesADeliveryDateAndAMessage() throws Exception {
        signedInWithDishes(11);
        prefs().setLong("delivery_address_id_v1", 1L);
        prefs().setInt("delivery_time_slot_id", 7);
        QuickView checkout = openCheckout(false).screen;
        // Dish 11 adds a delivery date row, empty at first, and a cake message field to checkout.
        assertTrue(checkout.findViewById(R.id.layoutDate).isShown());
        assertEquals("", text(checkout, R.id.tvDeliveryDate));
        checkout.findViewById(R.id.rl_grand_total).performClick();
        // Even with address and slot stored, a missing date stops checkout with this message.
        assertEquals("Please select a delivery date.", text(checkout, R.id.process_message));

        // The picker opens on the earliest day, the menu day of the cake.
        checkout.findViewById(R.id.layoutDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting the picker's default gives the daily menu date from prefs, formatted as day,
        // short month and year in English.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(AppUtils2.getDailyMenuDate(prefs())),
                text(checkout, R.id.tvDeliveryDate));
        ((EditText) checkout.findViewById(R.id.etCakeMsg)).setText("Happy birthday Asha");
        settle();
        // The typed message has 19 characters and leaves 31, consistent with a 50-character limit.
        assertEquals("(31 chars left)", text(checkout, R.id.lblCakeMsgLength));

        checkout.findViewById(R.id.rl_grand_total).performClick();
        settle();
        String cart = shadowOf(checkout).getNextStartedActivity().getStringExtra("data");
        assertTrue(cart, cart.contains("\"delivery_time_slot_id\":7") && cart.contains("\"message_on_cake\":\"Happy birthday Asha\""));
    }
}
