/*
 * Covers reviews of delivered dishes from the previous-orders screen. Orders are set up directly
 * through OrderBackend and BackendServer: sign in, place an order, mark it delivered, and in one
 * test post a review. The app is then driven from previousOrders to the dish row, then to the
 * review QuickView that the row starts. rate steps the stars with arrow keys and submit presses
 * the action-bar button. Results are read as the ViewReview fragment in the content frame, its
 * rating label and review text, and the dish row text, which ScreenText's texts joins with " | ".
 */
package com.ralrono.fragment;

import static com.ralrono.order.ScreenText.text;
import static com.ralrono.order.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralrono.AppTest;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.order.OrderBackend;
import com.ralrono.splashscreen.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class WriteReviewTest extends AppTest {

    /** Opens the previous orders as the drawer does and returns them once the dish rows show. */
    private static QuickView previousOrders() throws Exception {
        // The screen opens with the intent OrderBackend gives for previous orders. The wait needs
        // two children because the dish row is child 1, after child 0.
        QuickView screen = Robolectric.buildActivity(QuickView.class, OrderBackend.previousOrders()).setup().get();
        RecyclerView orders = (RecyclerView) screen.findViewById(R.id.rv_order_history);
        waitUntil(() -> orders.getChildCount() > 1);
        return screen;
    }

    private static View dishRow(QuickView previous) {
        return ((RecyclerView) previous.findViewById(R.id.rv_order_history)).getChildAt(1);
    }

    /** Opens the review screen the dish row starts. */
    private static QuickView openDish(QuickView previous) {
        dishRow(previous).findViewById(R.id.main_layout).performClick();
        // The row starts the review screen as a new activity, which is built from the intent the
        // row started.
        return Robolectric.buildActivity(QuickView.class, shadowOf(previous).getNextStartedActivity()).setup().get();
    }

    /** Steps the stars to the rating as a user would, with the arrow key. */
    private static void rate(Activity screen, int stars) {
        RatingBar bar = (RatingBar) screen.findViewById(R.id.chef_rating_Bar);
        while (bar.getRating() < stars) bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private static void submit(QuickView screen) {
        // The submit button sits in the action bar's custom view, not in the screen's content.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void aDeliveredDishIsRatedAndItsReviewShown() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        String thali = OrderBackend.placeOrder(login, 1, 2);
        BackendServer.setOrderStatus(thali, "delivered");
        QuickView previous = previousOrders();
        // The trailing separator comes from texts adding " | " after every text, including an
        // empty last one.
        assertEquals("1 x Paneer Butter Masala Thali | Meera Kulkarni | Rate and review | ", texts(dishRow(previous)));

        QuickView write = openDish(previous);
        assertEquals("Paneer Butter Masala Thali", text(write, R.id.dish_title));
        assertEquals("START RATING!", text(write, R.id.rating_tv));
        rate(write, 4);
        ((TextView) write.findViewById(R.id.edt_review)).setText("Very tasty, just like home.");
        submit(write);

        // A saved review swaps the content frame to ViewReview, and the test waits for that swap.
        waitUntil(() -> write.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ViewReview);
        assertEquals("Very tasty, just like home.", text(write, R.id.review));
        assertEquals("MADE ME HAPPY!", text(write, R.id.rating_tv));
        // The previous-orders screen that is still open already shows "Edit review", and a fresh
        // one loaded from the backend shows the same.
        assertEquals("1 x Paneer Butter Masala Thali | Meera Kulkarni | Edit review | ", texts(dishRow(previous)));
        assertEquals("1 x Paneer Butter Masala Thali | Meera Kulkarni | Edit review | ", texts(dishRow(previousOrders())));
    }

    @Test
    public void aReviewNeedsStarsAndALowOneAReason() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        OrderBackend.chooseArea();
        BackendServer.setOrderStatus(OrderBackend.placeOrder(login, 1), "delivered");
        // The launcher stores the settings, the reasons for low ratings among them.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        QuickView write = openDish(previousOrders());
        ((TextView) write.findViewById(R.id.edt_review)).setText("Too little rice");
        submit(write);
        // Without stars the review is stopped with a toast, even though text was typed.
        assertEquals("Please rate us to proceed", ShadowToast.getTextOfLatestToast());

        rate(write, 2);
        // A low rating shows the reason list, and submitting without a reason is stopped in turn.
        assertEquals(View.VISIBLE, write.findViewById(R.id.rating_low_view).getVisibility());
        submit(write);
        assertEquals("Please let us know the reason for your rating", ShadowToast.getTextOfLatestToast());

        GridView reasons = (GridView) write.findViewById(R.id.low_rating_type_list);
        // The main looper is run to idle so the reason grid has laid out its children before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View portion = null;
        for (int i = 0; i < reasons.getChildCount(); i++) {
            TextView reason = (TextView) reasons.getChildAt(i).findViewById(R.id.low_rating_title);
            if (reason.getText().toString().equals("Portion size")) portion = reason;
        }
        // Throws if no reason reads "Portion size".
        portion.performClick();
        submit(write);
        waitUntil(() -> write.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ViewReview);
        assertEquals("WON'T RECOMMEND!", text(write, R.id.rating_tv));
        // The chosen reason shows on the saved review under its rating label.
        assertEquals("Portion size | ", texts(write.findViewById(R.id.daynamic_rating_type)));
    }

    @Test
    public void editingAShownReviewUpdatesIt() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        String thali = OrderBackend.placeOrder(login, 1);
        BackendServer.setOrderStatus(thali, "delivered");
        OrderBackend.review(login, thali, 1, 3, "Good");
        QuickView view = openDish(previousOrders());
        // A dish that already has a review opens straight into ViewReview, and the action-bar
        // button then reads "Edit".
        assertTrue(view.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ViewReview);
        assertEquals("COULD BE BETTER...", text(view, R.id.rating_tv));
        assertEquals("Good", text(view, R.id.review));

        TextView edit = (TextView) view.getSupportActionBar().getCustomView().findViewById(R.id.btn_submit);
        assertEquals("Edit", edit.getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent editing = shadowOf(view).getNextStartedActivity();
        QuickView write = Robolectric.buildActivity(QuickView.class, editing).setup().get();
        assertEquals("Good", text(write, R.id.edt_review));
        rate(write, 5);
        ((TextView) write.findViewById(R.id.edt_review)).setText("Better every time");
        submit(write);
        waitUntil(write::isFinishing);

        // The edit screen's result is handed back to the still-open view screen, which then shows
        // the new rating and text.
        shadowOf(view).receiveResult(editing, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        assertEquals("WILL ORDER AGAIN!", text(view, R.id.rating_tv));
        assertEquals("Better every time", text(view, R.id.review));
    }
}
