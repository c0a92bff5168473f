/*
 * Checks the map screen end to end. An order is placed and marked dispatched through the backend,
 * and the upcoming-orders list then opens the tracking screen on its own. The map button there
 * leads to the map, which shows the runner, an arrival status and the call button. The map
 * finishes itself once the backend reports the order delivered.
 */
package com.ralrono;

import static com.ralrono.order.ScreenText.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralrono.order.OrderBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

public class HTMapActivityTest extends AppTest {

    @Test
    public void theMapFollowsTheRunnerAndClosesOnceTheOrderIsDelivered() throws Exception {
        String thali = OrderBackend.placeOrder(OrderBackend.signIn(), 1);
        BackendServer.setOrderStatus(thali, "dispatched");
        QuickView list = Robolectric.buildActivity(QuickView.class, OrderBackend.upcomingOrders()).setup().get();
        // The list starts the tracking screen by itself after its data loads, so the test waits
        // for that start instead of tapping a row.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity track = Robolectric.buildActivity(QuickView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        View button = track.findViewById(R.id.tv_show_map);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Intent opened = shadowOf(track).getNextStartedActivity();

        HTMapActivity map = Robolectric.buildActivity(HTMapActivity.class, opened).setup().get();
        // The name view may not exist until the map's data arrives, hence the null check before
        // its text is read.
        waitUntil(() -> map.findViewById(com.dranetec.lib.R.id.user_name) != null
                && text(map, com.dranetec.lib.R.id.user_name).equals("Ravi Jadhav"));
        assertTrue(text(map, com.dranetec.lib.R.id.action_status).startsWith("Arriving in "));
        assertEquals(View.VISIBLE, map.findViewById(com.dranetec.lib.R.id.user_contact_number_ripple_view).getVisibility());

        BackendServer.setOrderStatus(thali, "delivered");
        waitUntil(map::isFinishing);
    }
}
