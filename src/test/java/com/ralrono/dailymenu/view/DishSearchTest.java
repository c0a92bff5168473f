/*
 * Checks dish search on the home screen end to end: typed text reaches the search list, a result
 * opens the dish page, and the tapped dish comes back under recent searches. Each test opens home
 * through the inherited openHome, then drives the search field with the local type helper. It
 * reads the list with findText, which sees only shown views, and polls with waitUntil until the
 * awaited text appears.
 */
package com.ralrono.dailymenu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.productpage.view.DishViewActivity;

import org.junit.Test;

public class DishSearchTest extends MenuTestBase {

    /** Typed text asks the backend; a result opens the dish page and is kept as a recent search. */
    @Test
    public void aFoundDishOpensItsPageAndIsKeptAsARecentSearch() throws Exception {
        HomeActivity home = openHome();
        View results = home.findViewById(R.id.rv_search_results);

        shadowOf(home).clickMenuItem(R.id.action_search);
        // Setting the text fires the field's text listeners just as typing would, which is what
        // starts the search.
        type(home, "biryani");
        waitUntil(() -> findText(results, "Chicken Biryani Bowl") != null);
        assertNotNull(findText(results, "Search results"));

        // The row, not the title text, takes the click, so the title's parent is tapped.
        tap((View) findText(results, "Chicken Biryani Bowl").getParent());
        Intent dish = shadowOf(home).getNextStartedActivity();
        assertEquals(DishViewActivity.class.getName(), dish.getComponent().getClassName());
        // The dish page is told which dish to show by the slug of the tapped result.
        assertEquals("chicken-biryani-bowl", dish.getStringExtra("food_item_slug"));

        // Back closes the search rather than the screen, which stays open. Reopening the search
        // with an empty field then shows the recent list.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        shadowOf(home).clickMenuItem(R.id.action_search);
        waitUntil(() -> findText(results, "My recent searches") != null);
        assertNotNull(findText(results, "Chicken Biryani Bowl"));
    }

    /** One letter asks nothing and leaves the list as it is; a term with no dish says so. */
    @Test
    public void aShortTermIsIgnoredAndAnUnknownOneFindsNothing() throws Exception {
        HomeActivity home = openHome();
        RecyclerView results = (RecyclerView) home.findViewById(R.id.rv_search_results);
        shadowOf(home).clickMenuItem(R.id.action_search);

        type(home, "paneer");
        waitUntil(() -> findText(results, "Paneer Butter Masala Thali") != null);

        // One letter follows a term that already has results, so the check is that those results
        // stay in the list.
        type(home, "p");
        // Real time passes and pending work then runs, so any answer the single letter might have
        // asked for would have reached the list.
        Thread.sleep(1500);
        waitUntil(() -> true);
        assertNotNull(findText(results, "Paneer Butter Masala Thali"));

        type(home, "pizza");
        // An unknown term shows the empty-result label and clears the earlier rows.
        waitUntil(() -> findText(results, home.getString(R.string.lbl_search_results_empty)) != null);
        assertNull(findText(results, "Paneer Butter Masala Thali"));
    }

    private static void type(HomeActivity home, String text) {
        ((EditText) home.findViewById(R.id.search_src_text)).setText(text);
    }
}
