/*
 * Drives the app to the daily menu and gives the screen helpers the menu tests share. openHome
 * must run first, because openShop, showTab and page read views of the home screen it returns.
 * openHome also keeps the home screen's controller in homeScreen for subclasses. The list helpers
 * scroll a RecyclerView one adapter position at a time, because only rows on screen exist as child
 * views. Every lookup goes through findText, which only sees shown views.
 */
package com.ralrono.dailymenu.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.RalronoApp;
import com.ralrono.location.model.Locality;
import com.ralrono.splashscreen.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way to the daily menu as a user takes it: Koregaon Park chosen as the delivery area (what
 * the area search stores), the launcher run until it opens the home screen, and the shops shown
 * there. Helpers read and tap what the screens show. A phone-sized screen.
 */
@Config(qualifiers = "w411dp-h891dp")
public abstract class MenuTestBase extends AppTest {

    /** The home screen openHome opened. */
    protected ActivityController<HomeActivity> homeScreen;

    /**
     * Stores the area, runs the launcher until it starts its next screen, and builds the home
     * screen from that same intent, so home gets whatever extras the launcher put in it. Returns
     * once the shop list text shows.
     */
    protected HomeActivity openHome() throws Exception {
        Locality area = new Locality();
        area.localityId = 101;
        area.name = "Koregaon Park";
        area.parentId = 1;
        area.pinCode = 411001;
        area.latitude = 18.5362;
        area.longitude = 73.894;
        // The area is stored before the launcher is built, so every screen that follows starts
        // with it already set.
        Locality.changeLocality(area, 0, RalronoApp.getInstance().getAppComponent().analytics(),
                RalronoApp.getInstance().getAppComponent().sessionManager());

        final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher starts the next screen only after its own work, so the test waits for the
        // started intent to exist before taking it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        homeScreen = Robolectric.buildActivity(HomeActivity.class, next).setup();
        final HomeActivity home = homeScreen.get();
        // This label showing under the content frame is taken as the sign that the shop list has
        // loaded.
        waitUntil(() -> findText(home.findViewById(R.id.frameLayout), "Home Meals") != null);
        return home;
    }

    /** Taps the picture of a shop in the shop list and waits for its menu. */
    protected View openShop(HomeActivity home, String shop) throws Exception {
        // The shop's title and its picture share a parent, and the click is on the picture.
        View title = findText(home.findViewById(R.id.frameLayout), shop);
        ((ViewGroup) title.getParent()).findViewById(R.id.ivImage).performClick();
        // The page counts as ready only when the pager exists, the current page has a view that is
        // shown, and its progress layout is no longer visible.
        waitUntil(() -> home.findViewById(R.id.viewpager) != null && page(home) != null && page(home).isShown()
                && page(home).findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        return page(home);
    }

    /** Taps a shop's tab above the menu and waits for its page. */
    protected View showTab(HomeActivity home, String shop) throws Exception {
        tap((View) findText(home.findViewById(R.id.tabs), shop).getParent());
        waitUntil(() -> page(home) != null && page(home).isShown()
                && page(home).findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        return page(home);
    }

    /** The menu page of the selected shop tab. */
    protected static View page(HomeActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // getView is null until the page's fragment has made its view, so page can return null and
        // the waits above check for that.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Scrolls the list of a menu page until the row showing the text is on screen; returns the row. */
    protected static View row(View page, String text) throws Exception {
        // Returns the first on-screen child that contains the text. If no position holds it, the
        // result is null and the list stays scrolled to the last position.
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // After each scroll the loop waits until no layout is pending, so getChildAt sees the
            // rows for the new position.
            waitUntil(() -> !list.isLayoutRequested());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The dish names the menu page shows, from the top of its list. */
    protected static String dishNames(View page) throws Exception {
        // Builds the names by scrolling each position into view and reading its holder's
        // dish_name. Rows without that view, such as headers, add nothing. For example, a header,
        // A and B give "A, B".
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        StringBuilder names = new StringBuilder();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            waitUntil(() -> !list.isLayoutRequested());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            View name = holder == null ? null : holder.itemView.findViewById(R.id.dish_name);
            if (name != null) names.append(names.length() > 0 ? ", " : "").append(((TextView) name).getText());
        }
        // The list is scrolled back to the top, so later lookups start from the first row.
        list.scrollToPosition(0);
        return names.toString();
    }

    /** Taps the view and lets the screen redraw. */
    protected static void tap(View view) throws Exception {
        // performClick returns false when the view has no click listener, so tapping a view that
        // ignores clicks fails the test here.
        assertTrue("not tappable", view.performClick());
        waitUntil(() -> true);
    }

    /** The first shown TextView under root whose text is the given one, or null. */
    protected static TextView findText(View root, String text) {
        // A hidden root hides its whole subtree. Text on a hidden page or view therefore never
        // matches, and the search goes depth first in child order.
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String text(android.app.Activity screen, int id) {
        // Looks the id up from the window's decor view, so any view in the activity's window can
        // be read.
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        // Fails with an exception when the id is not under root.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The message of the dialog on screen. */
    protected static String dialogMessage() {
        // Fails when no dialog was shown or when the latest one is already closed. It reads the
        // standard message view that AlertDialog uses.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("dialog closed", dialog.isShowing());
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
