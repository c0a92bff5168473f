/*
 * Checks the View all screen for a group of flavours in a shop's menu strip. The strip's link
 * starts a QuickView, and the test builds that activity from the recorded intent. It then expands
 * the group's description and adds one flavour until the order limit stops it.
 */
package com.ralrono.dailymenu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DailyMenuFlavoursViewAllTest extends MenuTestBase {

    /**
     * The flavours of a group sit in one strip of the shop's menu; "View all" lists them with the
     * group's description, and each goes into the cart up to what can be ordered of it.
     */
    @Test
    public void viewAllListsTheFlavoursAndKeepsToTheOrderLimit() throws Exception {
        HomeActivity home = openHome();
        View strip = row(openShop(home, "Desserts"), "Indian Sweets");
        assertNotNull(findText(strip, "Gulab Jamun (2 pcs)"));

        tap(strip.findViewById(R.id.view_all));
        Intent viewAll = shadowOf(home).getNextStartedActivity();
        assertEquals(38, viewAll.getIntExtra("QuickView", 0));
        // The started intent is only recorded, so the activity is built and set up from it here.
        QuickView flavours = Robolectric.buildActivity(QuickView.class, viewAll).setup().get();
        waitUntil(() -> flavours.findViewById(R.id.description) != null);

        View description = flavours.findViewById(R.id.description);
        assertTrue(text(description, R.id.description).endsWith("mango phirn... Read More"));
        tap(description);
        // Tapping the description switches it from the cut text ending in Read More to the full
        // text ending in Read Less.
        assertTrue(text(description, R.id.description).endsWith("Pick one or both. Read Less"));

        RecyclerView list = (RecyclerView) flavours.findViewById(R.id.recycler_view);
        // The name's grandparent is the flavour's row, which holds the add button and the count.
        View phirni = (View) findText(list, "Mango Phirni").getParent().getParent();
        for (int i = 0; i < 4; i++) tap(phirni.findViewById(R.id.add));
        assertEquals("4", text(phirni, R.id.item_count));
        assertEquals("4", text(flavours, R.id.tvFooterCartCount));

        tap(phirni.findViewById(R.id.add));
        // The fifth tap shows the order limit dialog and leaves the count at 4, so at most 4 of
        // this flavour can be ordered.
        assertEquals(flavours.getString(R.string.msg_max_order_limit), dialogMessage());
        assertEquals("4", text(phirni, R.id.item_count));
    }
}
