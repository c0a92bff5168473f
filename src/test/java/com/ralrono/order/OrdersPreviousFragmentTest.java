/*
 * Checks the previous-orders screen against a backend holding delivered orders. It covers paging
 * in ten orders at a time with the newest first, recovery when a page fails while the backend is
 * down, and the empty state when nothing has been delivered.
 */
package com.ralrono.order;

import static com.ralrono.order.ScreenText.text;
import static com.ralrono.order.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrono.AppTest;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.login.session.LoginResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

public class OrdersPreviousFragmentTest extends AppTest {

    @Test
    public void olderOrdersLoadAPageAtATimeAsTheListScrolls() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        List<String> ids = new ArrayList<>();
        // Twelve delivered orders make one full page of ten plus a second page of two.
        for (int i = 0; i < 12; i++) {
            ids.add(OrderBackend.placeOrder(login, 8));
            BackendServer.setOrderStatus(ids.get(i), "delivered");
        }
        QuickView screen = Robolectric.buildActivity(QuickView.class, OrderBackend.previousOrders()).setup().get();
        RecyclerView orders = (RecyclerView) screen.findViewById(R.id.rv_order_history);
        waitUntil(() -> orders.getAdapter().getItemCount() > 0);
        // Newest first, ten orders a page: a header, the dish and a footer each.
        assertEquals(30, orders.getAdapter().getItemCount());
        // Row 0 is the header of the newest order, ids.get(11).
        assertEquals("Order #" + ids.get(11) + " | ", texts(orders.getChildAt(0)).substring(0, ("Order #" + ids.get(11) + " | ").length()));

        // A page that fails to come leaves the list as it was, and scrolling there again fetches it.
        BackendServer.stop();
        orders.scrollToPosition(29);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(30, orders.getAdapter().getItemCount());
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Scrolling back to the top and then to the end again is what asks for the missing page a
        // second time.
        orders.scrollToPosition(0);
        waitUntil(() -> true);
        orders.scrollToPosition(29);
        // Twelve orders at three rows each gives 36.
        waitUntil(() -> orders.getAdapter().getItemCount() == 36);
        orders.scrollToPosition(35);
        waitUntil(() -> orders.findViewHolderForAdapterPosition(33) != null);
        // Position 33 is 11 × 3, the header of the twelfth and oldest order, ids.get(0).
        assertTrue(texts(orders.findViewHolderForAdapterPosition(33).itemView).startsWith("Order #" + ids.get(0) + " | "));
    }

    @Test
    public void withoutDeliveredOrdersTheEmptyStateShows() throws Exception {
        // placeOrder leaves the order confirmed, so the user has an order but none that is
        // delivered.
        OrderBackend.placeOrder(OrderBackend.signIn(), 1);
        QuickView screen = Robolectric.buildActivity(QuickView.class, OrderBackend.previousOrders()).setup().get();
        View orderNow = screen.findViewById(R.id.btn_order_now);
        waitUntil(() -> orderNow.getVisibility() == View.VISIBLE);
        assertEquals("You have no orders to rate yet.", text(screen, R.id.tv_msg_line2));
    }
}
