/*
 * Drives the order tracking screen opened from the upcoming-orders list against the test backend.
 * The first test shows that a single delivered order makes the list open tracking straight away.
 * Rating that order sends the list a result that swaps in the previous-orders fragment. The second
 * test checks a confirmed order's slot and that a later refresh picks up a dispatch.
 */
package com.ralrono.order.view;

import static com.ralrono.order.ScreenText.text;
import static com.ralrono.order.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrono.AppTest;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.order.OrderBackend;
import com.ralrono.order.OrdersPreviousFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.BackendServer;

public class OrderTrackFragmentTest extends AppTest {

    @Test
    public void aLoneDeliveredOrderOpensAtOnceAndRatingItShowsThePreviousOrders() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        String thali = OrderBackend.placeOrder(login, 1);
        BackendServer.setOrderStatus(thali, "delivered");

        ActivityController<QuickView> list = Robolectric.buildActivity(QuickView.class, OrderBackend.upcomingOrders()).setup();
        // The list starts the tracking screen by itself, with no click, so the test waits for that
        // started Intent and builds the screen from it.
        waitUntil(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        // Pausing and stopping the list puts it behind the tracking screen, so the restart and
        // resume below replay its return.
        list.pause().stop();
        Activity track = Robolectric.buildActivity(QuickView.class, opened).setup().get();
        View button = track.findViewById(R.id.tv_show_map);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("DELIVERED", text(track, R.id.tv_status));
        assertEquals("Delivered. Enjoy your meal!", text(track, R.id.tv_status_msg));
        assertEquals(View.GONE, track.findViewById(R.id.tv_eta).getVisibility());
        assertEquals("RATE YOUR MEAL", text(track, R.id.tv_show_map));

        button.performClick();
        assertTrue(track.isFinishing());
        // Hands the finished tracking screen's result code and Intent to the list as the result of
        // the Intent that opened it.
        shadowOf(list.get()).receiveResult(opened, shadowOf(track).getResultCode(), shadowOf(track).getResultIntent());
        list.restart().resume();
        assertTrue(list.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OrdersPreviousFragment);
        RecyclerView orders = (RecyclerView) list.get().findViewById(R.id.rv_order_history);
        waitUntil(() -> orders.getChildCount() > 1);
        // Child 1 is the dish row under the order's header at child 0.
        assertEquals("1 x Paneer Butter Masala Thali | Meera Kulkarni | Rate and review | ", texts(orders.getChildAt(1)));
    }

    @Test
    public void aConfirmedOrderShowsItsSlotAndTheMapOnceARefreshSeesItDispatched() throws Exception {
        String thali = OrderBackend.placeOrder(OrderBackend.signIn(), 1);
        QuickView list = Robolectric.buildActivity(QuickView.class, OrderBackend.upcomingOrders()).setup().get();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity track = Robolectric.buildActivity(QuickView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(track, R.id.tv_status).equals("CONFIRMED"));

        // A confirmed order shows its delivery slot in the ETA field and hides the map button.
        assertEquals("12:00 PM - 12:45 PM", text(track, R.id.tv_eta));
        assertEquals(View.VISIBLE, track.findViewById(R.id.tv_eta).getVisibility());
        assertEquals("Your order is confirmed. The chef is preparing your meal.", text(track, R.id.tv_status_msg));
        assertEquals(View.GONE, track.findViewById(R.id.tv_show_map).getVisibility());

        BackendServer.setOrderStatus(thali, "dispatched");
        // Advances the main looper's clock by two minutes, so any refresh the screen scheduled
        // within that time runs and fetches the new status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitUntil(() -> track.findViewById(R.id.tv_show_map).getVisibility() == View.VISIBLE);
        assertEquals("VIEW ON MAP", text(track, R.id.tv_show_map));
        waitUntil(() -> text(track, R.id.tv_status).equals("DISPATCHED"));
    }
}
