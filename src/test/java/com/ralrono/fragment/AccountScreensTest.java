/*
 * Robolectric tests that start QuickView with the intent a drawer item sends, where the
 * "QuickView" number picks the screen and "HeaderTitle" sets the bar title, then drive each screen
 * through its views and check what it shows, the toasts and dialogs it raises, the intents it
 * starts and the result it sets. Some screens read state that another screen stores first: signIn
 * fills in the signed-in user through the login screen, and loadSettings has the splash store the
 * contact details and blog link. These must run before open of the screen that needs them. Results
 * that appear later, such as saved edits or loaded lists, are awaited with waitUntil.
 */
package com.ralrono.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrono.AppTest;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.splashscreen.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The account screens the home drawer opens, each started with the extras the drawer sends. */
public class AccountScreensTest extends AppTest {

    @Test
    public void profileShowsTheUserAndSavesAnEdit() throws Exception {
        // The profile fills its name and mobile from the signed-in user, so sign-in must come
        // first.
        signIn();
        QuickView profile = open(drawerItem(7, "My Account")).get();
        assertEquals("My Account", title(profile));
        assertEquals("Asha Patil", text(profile, R.id.general_name));
        assertEquals("9876543210", text(profile, R.id.general_mobile_no));

        // Edit turns on editing. A malformed address such as "asha@" then stops the update with a
        // validation dialog instead of a save.
        profile.findViewById(R.id.edit).performClick();
        type(profile, R.id.general_email, "asha@");
        profile.findViewById(R.id.update).performClick();
        assertEquals(string(R.string.MSG_VALID_EMAIL), dialogMessage());
        // Dismissed so that the dialog no longer shows while the valid edit is made.
        ShadowDialog.getLatestDialog().dismiss();

        type(profile, R.id.general_name, "Asha P");
        type(profile, R.id.general_email, "asha.p@example.com");
        profile.findViewById(R.id.update).performClick();
        // The save completes later and is confirmed only by this toast, so the test waits for it
        // before checking the fields.
        waitUntil(() -> "Success! Your information has been edited.".equals(toast()));
        // A visible edit button again means the screen left editing mode after the save.
        assertTrue(profile.findViewById(R.id.edit).isShown());
        assertEquals("Asha P", text(profile, R.id.general_name));
        assertEquals("asha.p@example.com", text(profile, R.id.general_email));
    }

    @Test
    public void chefProfileShowsTheChefAndOpensADish() throws Exception {
        Intent intent = drawerItem(1, "Chef Profile");
        // The "data" extra names which chef to load, here chef 1.
        intent.putExtra("data", 1);
        QuickView chef = open(intent).get();
        // The chef's details arrive after the screen opens, so reading chef_level right away would
        // see empty text.
        waitUntil(() -> "Meera Kulkarni".equals(text(chef, R.id.chef_name)));
        assertEquals("Master Chef", text(chef, R.id.chef_level));
        GridView dishes = chef.findViewById(R.id.gridview);
        // The grid fills after loading, so it must have a child before child 0 is read.
        waitUntil(() -> dishes.getChildCount() > 0);
        String dish = ((TextView) dishes.getChildAt(0).findViewById(R.id.dish_name)).getText().toString();

        dishes.getChildAt(0).performClick();
        // getNextStartedActivity takes the oldest intent the screen started that has not yet been
        // read.
        Intent dishPage = shadowOf(chef).getNextStartedActivity();
        assertEquals("com.ralrono.productpage.view.DishViewActivity", dishPage.getComponent().getClassName());
        StoreItem item = dishPage.getParcelableExtra("data");
        // The dish page receives the tapped grid item itself, matched here by its name.
        assertEquals(dish, item.foodItem.name);
    }

    @Test
    public void contactUsSendsFeedback() throws Exception {
        // The support address comes from the stored settings and the name from the signed-in user,
        // so both steps are needed.
        loadSettings();
        signIn();
        QuickView contact = open(drawerItem(34, "Contact Us")).get();
        assertEquals("care@ralrono.example", text(contact, R.id.email_ralrono));
        assertEquals("Asha Patil", text(contact, R.id.name));

        // With an empty description nothing is sent and only this toast appears.
        contact.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter Description", toast());
        type(contact, R.id.address, "Loved the thali");
        contact.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> "Success! Your feedback has been submitted".equals(toast()));
        // After a successful send the description field is cleared for the next message.
        assertEquals("", text(contact, R.id.address));
    }

    @Test
    public void referAFriendShowsTheReferralPageAndSharesTheCode() throws Exception {
        signIn();
        // The controller is kept so the screen can be recreated below.
        ActivityController<QuickView> screen = open(drawerItem(32, "Refer A Friend"));
        QuickView referral = screen.get();
        WebView page = referral.findViewById(R.id.webView);
        // The referral code is added to the page address as a query. String.valueOf turns a null
        // address, from before any load, into "null", so the check stays false instead of
        // throwing.
        waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("pages/refer?code=REF1001"));
        assertEquals("Refer A Friend", title(referral));

        // The page's invite link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "share://invite_friend");
        // The share goes through a chooser, and the real send intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Get 75 off on your first meal! Use Code:REF1001", share.getStringExtra(Intent.EXTRA_TEXT));

        // A rotation makes a new page, which loads again.
        WebView again = screen.recreate().get().findViewById(R.id.webView);
        // recreate destroys the activity and builds a new one, whose WebView must request the page
        // again.
        waitUntil(() -> String.valueOf(shadowOf(again).getLastLoadedUrl()).endsWith("pages/refer?code=REF1001"));
    }

    @Test
    public void blogOpensInAWebPageThatLeavesForTheMenu() throws Exception {
        loadSettings();
        // The blog address is built from the stored settings, so no sign-in is needed here.
        QuickView blog = open(drawerItem(28, "Food Blog")).get();
        WebView page = blog.findViewById(R.id.webView);
        assertEquals(BackendServer.baseUrl() + "pages/blog", shadowOf(page).getLastLoadedUrl());
        assertEquals("Food Blog", title(blog));

        // A link on the page to the daily menu.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.mealapp.example/daily-menus");
        // A daily-menu link is not loaded in the WebView. The screen finishes instead.
        assertTrue(blog.isFinishing());
    }

    /** The dish-name error follows the dish-name field as the user types. */
    @Test
    public void wishlistChecksTheDishAndSendsTheWish() throws Exception {
        QuickView wish = open(drawerItem(26, "Tell us what you like")).get();
        type(wish, R.id.didNotLikePincode, "411001");
        type(wish, R.id.didNotLikeEmail, "asha@example.com");
        wish.findViewById(R.id.didNotSubmitBtn).performClick();
        // The missing dish name is reported on its TextInputLayout rather than in a dialog or
        // toast.
        assertEquals(string(R.string.MSG_ENTER_DISH_NAME), error(wish, R.id.didNotLikeDishNameLayout));

        type(wish, R.id.didNotLikeDishName, "Misal Pav");
        // Typing a dish name clears its error with no new submit, and the valid pincode shows no
        // error either.
        assertEquals(null, error(wish, R.id.didNotLikeDishNameLayout));
        assertEquals(null, error(wish, R.id.didNotLikePincodeLayout));
        wish.findViewById(R.id.didNotSubmitBtn).performClick();
        waitUntil(wish::isFinishing);
        // On success the screen finishes with RESULT_OK, and a "data" string that includes the
        // dish name.
        assertEquals(Activity.RESULT_OK, shadowOf(wish).getResultCode());
        assertTrue(shadowOf(wish).getResultIntent().getStringExtra("data").contains("Misal Pav"));
    }

    /** Party order: details, the form with cuisines picked in two tabs and a food type, success. */
    @Test
    public void partyOrderFromDetailsThroughTheFormToSuccess() throws Exception {
        // The details controller is kept so that the form's result can be delivered to it at the
        // end.
        ActivityController<QuickView> details = open(drawerItem(30, "Party Order"));
        waitUntil(() -> "PLANNING A PARTY?".equals(text(details.get(), R.id.title_party_order)));
        details.get().findViewById(R.id.fill_form).performClick();

        // The form is started for a result, and formStart keeps the request code that the result
        // must carry back.
        IntentForResult formStart = shadowOf(details.get()).getNextStartedActivityForResult();
        ActivityController<QuickView> formScreen = open(formStart.intent);
        QuickView form = formScreen.get();
        // The form shows a dialog while it loads. Its fields are used only once that dialog is
        // gone.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.tv_cuisine).performClick();

        // The cuisine picker is another QuickView started by the form.
        QuickView cuisines = open(shadowOf(form).getNextStartedActivity()).get();
        waitUntil(() -> find(cuisines.findViewById(R.id.content_frame), "North Indian") != null);
        tick(cuisines, "North Indian");
        // Robolectric's TabHost takes no taps on its tab labels, so the tab is selected directly.
        ((TabHost) cuisines.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The second tab's cuisines load after the switch, so the test waits for them before
        // ticking.
        waitUntil(() -> find(cuisines.findViewById(R.id.content_frame), "Chinese") != null);
        tick(cuisines, "Chinese");
        cuisines.findViewById(R.id.done).performClick();
        assertTrue(cuisines.isFinishing());
        // Pausing and resuming the form stands in for it coming back to the front after the picker
        // closes. The picks then show comma-joined in the order they were ticked.
        formScreen.pause().resume();
        assertEquals("North Indian,Chinese", text(form, R.id.tv_cuisine));

        form.findViewById(R.id.tv_food_type).performClick();
        // The food types come as a list inside an AlertDialog, which is ticked and confirmed with
        // its positive button.
        AlertDialog foodTypes = (AlertDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> find(foodTypes.getWindow().getDecorView(), "Veg") != null);
        tickIn(foodTypes.getWindow().getDecorView(), "Veg");
        foodTypes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Veg".equals(text(form, R.id.tv_food_type)));
        form.findViewById(R.id.tv_event_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date picker without changing it still sets the picker's current date as
        // the event date.
        waitUntil(() -> !text(form, R.id.tv_event_date).isEmpty());
        type(form, R.id.edt_no_people, "40");
        type(form, R.id.edt_party_pincode, "411001");
        type(form, R.id.name, "Asha Patil");
        type(form, R.id.email, "asha@example.com");
        type(form, R.id.mobile, "9876543210");
        form.findViewById(R.id.submit).performClick();

        // On success the form's views are replaced by a thank-you view, so title_party_order may
        // not exist until then. The null check keeps the wait from throwing.
        waitUntil(() -> form.findViewById(R.id.title_party_order) != null && text(form, R.id.title_party_order).startsWith("Thanks Asha Patil! Our party-order team will call you on 9876543210 about your event for 40 people"));
        form.findViewById(R.id.btn_daily_menu).performClick();
        // The daily-menu button on the success view sets "success" as the form's result.
        assertEquals("success", shadowOf(form).getResultIntent().getStringExtra("data"));
        // As the system hands the result back (Robolectric maps results by intent, and the form
        // started another QuickView intent since).
        details.pause();
        // Called directly between pause and resume, as the system does when a result comes back.
        details.get().onActivityResult(formStart.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        details.resume();
        // Details passes the form's "success" on as its own result and finishes.
        waitUntil(details.get()::isFinishing);
        assertEquals("success", shadowOf(details.get()).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void partyOrderContactWritesToTheContactEmail() throws Exception {
        loadSettings();
        QuickView details = open(drawerItem(30, "Party Order")).get();
        // The phone number shown comes from the stored settings, yet tapping it opens an email
        // chooser.
        assertEquals("+91 20 4000 1234", text(details, R.id.tv_call));
        details.findViewById(R.id.tv_call).performClick();
        Intent email = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"care@ralrono.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    // ---------------------------------------------------------------- helpers

    /** The splash stores the backend's settings (contact details, blog link). */
    private static void loadSettings() throws Exception {
        // setup runs the splash through create, start and resume. Once it starts its next screen,
        // the settings have been stored.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    private static void signIn() throws Exception {
        // Drawer type 25 opens the login screen, which takes no title.
        QuickView login = open(drawerItem(25, null)).get();
        type(login, R.id.mobile, "9876543210");
        type(login, R.id.password, "asha1234");
        login.findViewById(R.id.btn_go).performClick();
        // The login screen finishes only after a successful sign-in.
        waitUntil(login::isFinishing);
    }

    /** The extras HomeActivity puts in a drawer item's intent. */
    private static Intent drawerItem(int type, String title) {
        // Explicitly targets QuickView, so Robolectric can build it from this intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickView.class);
        intent.putExtra("QuickView", type);
        // The title is optional and is only added when given.
        if (title != null) intent.putExtra("HeaderTitle", title);
        return intent;
    }

    private static ActivityController<QuickView> open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume before the test touches its
        // views.
        ActivityController<QuickView> controller = Robolectric.buildActivity(QuickView.class, intent).setup();
        waitUntil(() -> true);
        return controller;
    }

    private static void tick(Activity screen, String name) throws Exception {
        // Searches only the screen's content_frame for the label.
        tickIn(screen.findViewById(R.id.content_frame), name);
    }

    /**
     * Clicks the parent of the first view with that exact text. It throws NullPointerException
     * when no view matches.
     */
    private static void tickIn(View root, String name) {
        ((View) find(root, name).getParent()).performClick();
    }

    /**
     * setText runs the field's text watchers as typing would, which is how the wishlist error
     * clears.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String title(Activity screen) {
        return text(screen, R.id.view_actionbar_title);
    }

    private static String error(Activity screen, int layoutId) {
        // getError is null when the layout shows no error, and null is returned as is.
        CharSequence error = ((TextInputLayout) screen.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null before any toast. Otherwise it expects the toast's view to be a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed counts as none, so an old message is not read
        // again.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static View find(View view, String text) {
        // Depth-first in child order, returning the first view whose whole text equals the given
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
