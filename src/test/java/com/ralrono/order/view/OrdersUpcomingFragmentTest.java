/*
 * Checks the upcoming-orders list, and the screens it opens, on a screen tall enough to lay out
 * every row. One test lists a dispatched and a confirmed order, opens tracking for the dispatched
 * one and follows it to the map screen. Another shows that a status learned while tracking makes
 * the list reload when it comes back. The last covers the empty state, whose order-now button
 * closes the list with RESULT_OK.
 */
package com.ralrono.order.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralrono.order.ScreenText.text;
import static com.ralrono.order.ScreenText.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrono.AppTest;
import com.ralrono.HTMapActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.order.OrderBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** A tall screen shows every order row of the lists at once. */
@Config(qualifiers = "w360dp-h1600dp")
public class OrdersUpcomingFragmentTest extends AppTest {

    @Test
    public void upcomingOrdersAreListedAndADispatchedOneIsTrackedToTheMap() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        // The thali order holds dishes 1 and 2 and the biryani order only dish 2; only the first
        // is marked dispatched.
        String thali = OrderBackend.placeOrder(login, 1, 2);
        String biryani = OrderBackend.placeOrder(login, 2);
        BackendServer.setOrderStatus(thali, "dispatched");

        QuickView list = Robolectric.buildActivity(QuickView.class, OrderBackend.upcomingOrders()).setup().get();
        final RecyclerView orders = (RecyclerView) list.findViewById(R.id.rv_order_history);
        waitUntil(() -> orders.getChildCount() == 2);
        // The dispatched order is the first row.
        View first = orders.getChildAt(0);
        assertEquals(thali, text(first, R.id.tv_order_no));
        assertEquals("DISPATCHED", text(first, R.id.tv_status));
        // Rs 400 is the order's two lines summed, 180 for the thali plus 220 for the biryani bowl,
        // as the tracking details below show.
        assertEquals("Rs 400", text(first, R.id.tv_amount));
        assertEquals("12:00 PM - 12:45 PM", text(first, R.id.tv_time_slot));
        assertEquals(biryani, text(orders.getChildAt(1), R.id.tv_order_no));
        assertEquals("CONFIRMED", text(orders.getChildAt(1), R.id.tv_status));

        first.findViewById(R.id.tv_track_order).performClick();
        // The track button starts the tracking screen, which is built here from the Intent the
        // list started.
        final Activity track = Robolectric.buildActivity(QuickView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final TextView button = (TextView) track.findViewById(R.id.tv_show_map);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("DISPATCHED", text(track, R.id.tv_status));
        assertTrue(text(track, R.id.tv_eta).startsWith("Arriving by "));
        assertEquals("Your meal is on the way with Ravi Jadhav.", text(track, R.id.tv_status_msg));
        // Gathers every visible text in the details container, so that each dish line can be
        // matched together with its price.
        String details = texts(track.findViewById(R.id.ll_container_main));
        assertTrue(details, details.contains("1 X Paneer Butter Masala Thali | Rs 180 | "));
        assertTrue(details, details.contains("1 X Chicken Biryani Bowl | Rs 220 | "));
        assertEquals("VIEW ON MAP", button.getText().toString());

        button.performClick();
        // VIEW ON MAP starts the map activity, which is checked by its class name.
        Intent map = shadowOf(track).getNextStartedActivity();
        assertEquals(HTMapActivity.class.getName(), map.getComponent().getClassName());
        // The task id starts with act-, then the order id and a dash.
        assertTrue(map.getStringExtra("task_id").startsWith("act-" + thali + "-"));
        assertTrue(map.getBooleanExtra("valid_runner", false));
    }

    @Test
    public void aStatusSeenWhileTrackingReloadsTheListOnReturn() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        String thali = OrderBackend.placeOrder(login, 1);
        // A second order keeps two rows in the list, which the wait on return expects.
        OrderBackend.placeOrder(login, 2);
        ActivityController<QuickView> controller = Robolectric.buildActivity(QuickView.class, OrderBackend.upcomingOrders()).setup();
        QuickView list = controller.get();
        final RecyclerView orders = (RecyclerView) list.findViewById(R.id.rv_order_history);
        waitUntil(() -> orders.getChildCount() == 2);
        assertEquals("CONFIRMED", text(orders.getChildAt(0), R.id.tv_status));

        // The backend changes the status before tracking opens, so the list still shows CONFIRMED
        // until it reloads.
        BackendServer.setOrderStatus(thali, "dispatched");
        orders.getChildAt(0).findViewById(R.id.tv_track_order).performClick();
        // The list is paused and stopped while tracking is in front; tracking is then destroyed
        // and the list restarted, as when the user goes back.
        controller.pause().stop();
        ActivityController<QuickView> track = Robolectric.buildActivity(QuickView.class, shadowOf(list).getNextStartedActivity()).setup();
        waitUntil(() -> text(track.get(), R.id.tv_status).equals("DISPATCHED"));
        track.pause().stop().destroy();
        controller.restart().resume();

        // Only a reload on return can turn the first row to DISPATCHED.
        waitUntil(() -> orders.getChildCount() == 2 && text(orders.getChildAt(0), R.id.tv_status).equals("DISPATCHED"));
    }

    @Test
    public void withoutOrdersTheEmptyStateShowsAndOrderNowCloses() throws Exception {
        OrderBackend.signIn();
        QuickView list = Robolectric.buildActivity(QuickView.class, OrderBackend.upcomingOrders()).setup().get();
        final View orderNow = list.findViewById(R.id.btn_order_now);
        // With no orders at all, the order-now button becoming visible marks the empty state.
        waitUntil(() -> orderNow.getVisibility() == View.VISIBLE);
        assertEquals("You have no upcoming orders.", text(list, R.id.tv_msg_line2));

        orderNow.performClick();
        // Order now finishes the list activity with RESULT_OK instead of opening another screen.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }
}
