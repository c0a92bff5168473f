/*
 * Exercises the order review dialog that the home screen raises for a delivered order, running the
 * app from its launcher. Each test first signs in, chooses an area and marks a placed order
 * "delivered" on the BackendServer stub; launchToReview then waits for the dialog, and tapBox,
 * previousDishRow and the assertions act on the views inside it. The tests cover a full rating
 * with a comment, skipping, and a mandatory review whose back button keeps the chosen rating.
 * Every wait polls with waitUntil, because the screens load from the backend asynchronously.
 */
package com.ralrono.orderreview;

import static com.ralrono.order.ScreenText.text;
import static com.ralrono.order.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.customviews.BoxRatingBar;
import com.ralrono.login.session.LoginResponse;
import com.ralrono.order.OrderBackend;
import com.ralrono.splashscreen.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

public class OrderReviewDialogFragmentTest extends AppTest {

    /** Starts the app as the user does and returns the review dialog the home screen shows. */
    private static DialogFragment launchToReview() throws Exception {
        // The splash screen only records the Intent for the next activity, so that Intent is taken
        // and built into a HomeActivity by hand.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The fragment is added only after the home screen has heard about the delivered order, so
        // its tag is polled before it is looked up.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("OrderReviewDialogFragment") != null);
        DialogFragment review = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderReviewDialogFragment");
        // The dialog is created after the fragment is added, and its box bar after the dialog, so
        // both must exist before the review is returned.
        waitUntil(() -> review.getDialog() != null && review.getDialog().findViewById(R.id.boxBar) != null);
        return review;
    }

    /** Taps the n-th box (from 1) of a box rating bar. */
    private static void tapBox(Dialog dialog, int n) {
        // The boxes are the children of the flex_box inside boxBar; their order matches the count
        // passed in.
        ViewGroup boxes = (ViewGroup) dialog.findViewById(R.id.boxBar).findViewById(R.id.flex_box);
        // Child indexes start at 0, so box n is child n - 1; n of 0 or above the box count gives a
        // null child and a NullPointerException.
        boxes.getChildAt(n - 1).performClick();
    }

    /**
     * Opens the previous orders screen afresh on every call and returns the joined texts of its
     * second row, skipping the first child.
     */
    private static String previousDishRow() throws Exception {
        QuickView previous = Robolectric.buildActivity(QuickView.class, OrderBackend.previousOrders()).setup().get();
        RecyclerView orders = (RecyclerView) previous.findViewById(R.id.rv_order_history);
        waitUntil(() -> orders.getChildCount() > 1);
        return texts(orders.getChildAt(1));
    }

    @Test
    public void aDeliveredOrderIsRatedFromTheHomeScreen() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        OrderBackend.chooseArea();
        // The order holds dishes 1 and 2, which is why both dish names appear in the item list
        // below.
        BackendServer.setOrderStatus(OrderBackend.placeOrder(login, 1, 2), "delivered");

        DialogFragment review = launchToReview();
        Dialog dialog = review.getDialog();
        assertTrue(text(dialog, R.id.tv_time).startsWith("Delivered at "));
        // Box 9 reads as 5 out of 5, and box 5 as 3 out of 5 in the mandatory test, so boxes do
        // not map one to one onto stars.
        tapBox(dialog, 9);
        // The item list appears only after a rating is chosen, so the wait comes before reading
        // the rating comment.
        waitUntil(() -> dialog.findViewById(R.id.rv_order_items) != null);
        assertEquals("You rated 5 out of 5", text(dialog, R.id.tv_rating_comment));
        String dishes = texts(dialog.findViewById(R.id.rv_order_items));
        assertTrue(dishes, dishes.contains("Paneer Butter Masala Thali | ") && dishes.contains("Chicken Biryani Bowl | "));
        ((TextView) dialog.findViewById(R.id.et_write_more)).setText("Hot and on time");
        dialog.findViewById(R.id.btn_submit).performClick();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_success).getVisibility());
        // Submitting shows the success view first; the fragment is removed only afterwards.
        waitUntil(() -> !review.isAdded());
        // Polling previousDishRow rebuilds the history screen each time, until the backend reports
        // the review and the row offers "Edit review".
        waitUntil(() -> previousDishRow().endsWith("Edit review | "));
    }

    @Test
    public void aSkippedReviewIsSentToTheBackend() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        OrderBackend.chooseArea();
        BackendServer.setOrderStatus(OrderBackend.placeOrder(login, 1), "delivered");
        DialogFragment review = launchToReview();
        review.getDialog().findViewById(R.id.tv_skip).performClick();
        waitUntil(() -> !review.isAdded());
        // A delivered order stays among the upcoming ones until it is reviewed or skipped.
        QuickView upcoming = Robolectric.buildActivity(QuickView.class, OrderBackend.upcomingOrders()).setup().get();
        // The "order now" button appears only when the upcoming list is empty, so its showing
        // proves the skipped order left that list.
        waitUntil(() -> upcoming.findViewById(R.id.btn_order_now).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMandatoryReviewCannotBeSkippedAndBackKeepsTheRating() throws Exception {
        LoginResponse login = OrderBackend.signIn();
        OrderBackend.chooseArea();
        BackendServer.setOrderStatus(OrderBackend.placeOrder(login, 1), "delivered");
        // The setting value is passed as a JSON string, with its quotes included.
        BackendServer.setSetting("order_review_settings", "\"mandatory\"");
        Dialog dialog = launchToReview().getDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_skip).getVisibility());

        tapBox(dialog, 5);
        // The back button exists only on the page shown after rating, so its appearance marks the
        // page change.
        waitUntil(() -> dialog.findViewById(R.id.btn_back) != null);
        assertEquals("You rated 3 out of 5", text(dialog, R.id.tv_rating_comment));
        dialog.findViewById(R.id.btn_back).performClick();
        // Back restores the first page, so tv_skip is found again before the bar's rating is read.
        waitUntil(() -> dialog.findViewById(R.id.tv_skip) != null);
        assertEquals(3f, ((BoxRatingBar) dialog.findViewById(R.id.boxBar)).getRating(), 0f);
    }
}
