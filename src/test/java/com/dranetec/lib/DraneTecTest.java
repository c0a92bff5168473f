/*
 * Exercises the tracking library's public calls the way an app would, against the backend that
 * AppTest starts and resets before each test. Nearly every test first makes a current user through
 * user(), because getOrCreateUser also sets the library's user id, and later calls act on that id.
 * Answer collects each callback and blocks in waitUntil, which runs the main looper until a reply
 * arrives or 15 seconds pass. Robolectric shadows supply the permissions, location settings,
 * notifications and activities that the library checks. Tests that track call allowLocation before
 * startTracking.
 */
package com.dranetec.lib;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.DraneTecEventCallback;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineData;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineFragment;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.google.android.gms.maps.model.LatLng;
import com.ralrono.AppTest;
import com.ralrono.HTMapActivity;
import com.ralrono.order.OrderBackend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** The tracking library's calls as a caller makes them, against the backend replacement. */
public class DraneTecTest extends AppTest {

    /** A caller's callback: keeps the answer and waits for it. */
    private static final class Answer extends DraneTecCallback {
        /**
         * Set by the library's callback. result() and errorCode() poll these fields between looper
         * runs, so a reply posted to the main thread can land.
         */
        private SuccessResponse success;
        private ErrorResponse error;

        @Override
        public void onSuccess(SuccessResponse successResponse) {
            success = successResponse;
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            error = errorResponse;
        }

        @SuppressWarnings("unchecked")
        <T> T result() throws Exception {
            // Waits for either outcome. A test whose call never answers fails after the 15 second
            // limit in waitUntil, not here.
            waitUntil(() -> success != null || error != null);
            // The message is the error's own string, so an unexpected failure shows the library's
            // error instead of a bare null check.
            assertNull(String.valueOf(error), error);
            // The caller picks T, as in updated.<User>result(). A wrong type surfaces as a
            // ClassCastException where the caller uses the value.
            return (T) success.getResponseObject();
        }

        /**
         * The counterpart of result(): the call must fail. A success leaves error null and fails
         * the assertNotNull.
         */
        int errorCode() throws Exception {
            waitUntil(() -> success != null || error != null);
            assertNotNull(error);
            return error.getErrorCode();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The location permission granted and location on in high accuracy, as tracking needs. */
    private static void allowLocation() {
        // Without this grant, getCurrentLocation answers PERMISSIONS_NOT_REQUESTED, as
        // theCurrentPositionNeedsThePermissionAndLocationOn shows.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Turns location on for checkLocationServices. Turning it off instead yields
        // LOCATION_SETTINGS_DISABLED.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * The same lookup id returns the existing user, and a different one creates a new user. Either
     * way the returned user becomes the library's current user.
     */
    private static User user(String name, String phone, String lookupId) throws Exception {
        Answer answer = new Answer();
        DraneTec.getOrCreateUser(new UserParams().setName(name).setPhone(phone).setLookupId(lookupId), answer);
        return answer.result();
    }

    /** An action for the current user to Koregaon Park, its lookup id as its short code. */
    private static Action action(String lookupId, String collectionId) throws Exception {
        // The same coordinates serve as the mock route's end and the placeline stop, so those
        // tests can match the place by name.
        Place place = new Place();
        place.setName("Koregaon Park");
        place.setAddress("North Main Road, Pune");
        place.setLocation(new GeoJSONLocation(18.5362, 73.8940));
        Answer answer = new Answer();
        // setLookupIdAsShortCode lets tests find the action with getActionForShortCode and
        // trackActionByShortCode by passing its lookup id, such as "order-881".
        DraneTec.createAndAssignAction(new ActionParamsBuilder().setExpectedPlace(place).setLookupId(lookupId)
                .setCollectionId(collectionId).setLookupIdAsShortCode().build(), answer);
        return answer.result();
    }

    /** How many placeline polls wait in the main thread's queue. */
    private static int pendingPolls() {
        // A one-element array because the lambda can only change an effectively final holder. Each
        // dumped queue line naming an inner class of PlacelineFragment ($) counts as one waiting
        // poll, so one queued runnable gives 1.
        int[] polls = {0};
        Looper.getMainLooper().dump(line -> polls[0] += line.contains(PlacelineFragment.class.getName() + "$") ? 1 : 0, "");
        return polls[0];
    }

    /** The placeline fragment on a screen of its own, and its list once it shows the given rows. */
    private static RecyclerView placeline(ActivityController<AppCompatActivity> screen, int rows) throws Exception {
        // commitNow builds the fragment's view at once, so findViewById finds the list on the next
        // line.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlacelineFragment()).commitNow();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.placeline_recycler_view);
        // Rows arrive only after the placeline fetch answers. Waiting for an exact count also
        // checks the spacer rows around the segments.
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first posted notification, or null when none is posted. The tracking tests
        // use null to show the notification was removed.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aUserIsCreatedOnceFoundAgainAndUpdated() throws Exception {
        // The current user id must match the created user, showing that getOrCreateUser sets it.
        User created = user("Sunil Pawar", "+919800000017", "driver-17");
        assertEquals(created.getId(), DraneTec.getUserId());
        assertEquals(created.getId(), user("Sunil Pawar", "+919800000017", "driver-17").getId());
        // Same name and phone but lookup id driver-18 gives a different user, and that user is now
        // current.
        assertNotEquals(created.getId(), user("Sunil Pawar", "+919800000017", "driver-18").getId());

        // Points the library back at the first user, because the previous line made driver-18
        // current. Otherwise the update and fetch below would hit the wrong user.
        DraneTec.setUserId(created.getId());
        Answer updated = new Answer();
        DraneTec.updateUser(new UserParams().setName("Sunil R. Pawar"), updated);
        assertEquals("Sunil R. Pawar", updated.<User>result().getName());
        Answer fetched = new Answer();
        DraneTec.getUser(fetched);
        assertEquals("Sunil R. Pawar", fetched.<User>result().getName());
        assertEquals("+919800000017", fetched.<User>result().getPhone());
        Answer found = new Answer();
        // Only driver-17 comes back, even though driver-18 shares the phone number.
        DraneTec.getUsersForLookupId("driver-17", found);
        List<User> users = found.result();
        assertEquals(1, users.size());
        assertEquals(created.getId(), users.get(0).getId());
    }

    @Test
    public void theCurrentPositionNeedsThePermissionAndLocationOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh Robolectric application holds no permissions, so this check starts false.
        assertFalse(DraneTec.checkLocationPermission(app()));
        Answer refused = new Answer();
        DraneTec.getCurrentLocation(refused);
        assertEquals(DraneTecError.Type.PERMISSIONS_NOT_REQUESTED.getErrorCode(), refused.errorCode());
        DraneTec.requestPermissions(activity);
        // requestPermissions must ask for fine location first in its request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(DraneTec.checkLocationPermission(app()));
        Answer position = new Answer();
        DraneTec.getCurrentLocation(position);
        LatLng at = position.<DraneTecLocation>result().getLatLng();
        // A tolerance of 1e-9 requires the exact coordinates, not just a nearby point.
        assertEquals(18.54, at.latitude, 1e-9);
        assertEquals(73.888, at.longitude, 1e-9);

        // The permission is still granted here, so the LOCATION_SETTINGS_DISABLED answers below
        // come from location being off, not from the permission.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        assertFalse(DraneTec.checkLocationServices(app()));
        Answer off = new Answer();
        DraneTec.getCurrentLocation(off);
        assertEquals(DraneTecError.Type.LOCATION_SETTINGS_DISABLED.getErrorCode(), off.errorCode());
        Answer settings = new Answer();
        // Besides answering with the error, requestLocationServices opens the system location
        // settings screen, which the next assertion reads.
        DraneTec.requestLocationServices(activity, settings);
        assertEquals(DraneTecError.Type.LOCATION_SETTINGS_DISABLED.getErrorCode(), settings.errorCode());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theEtaDependsOnTheVehicle() throws Exception {
        allowLocation();
        LatLng station = new LatLng(18.5286, 73.8743);
        Answer walking = new Answer();
        // Both requests go out before either answer is awaited, so they are in flight together.
        DraneTec.getETA(station, VehicleType.WALKING, walking);
        Answer car = new Answer();
        DraneTec.getETA(station, VehicleType.CAR, car);
        double walkingSeconds = walking.result();
        double carSeconds = car.result();
        // Above 60 seconds rules out a zero or near-zero car ETA, which would make the ratio
        // meaningless.
        assertTrue(carSeconds > 60);
        // Walking takes five times as long as driving, within 0.01. For example, 120 s by car
        // requires 594 to 606 s on foot.
        assertEquals(5.0, walkingSeconds / carSeconds, 0.01);
    }

    @Test
    public void trackingStopsAndStartsAgain() throws Exception {
        Answer noUser = new Answer();
        DraneTec.startTracking(noUser);
        // No user has been created yet in this test, so tracking is refused before any permission
        // check.
        assertEquals(DraneTecError.Type.USER_ID_NOT_CONFIGURED.getErrorCode(), noUser.errorCode());

        user("Sunil Pawar", "+919800000017", "driver-17");
        allowLocation();
        Answer started = new Answer();
        DraneTec.startTracking(started);
        // A successful start answers with the current user id.
        assertEquals(DraneTec.getUserId(), started.result());
        assertTrue(DraneTec.isTracking());
        // Tracking posts a notification, and stopTracking on the next lines removes it.
        assertNotNull(notification());

        DraneTec.stopTracking();
        assertFalse(DraneTec.isTracking());
        assertNull(notification());
        // The overload without a callback also restarts tracking.
        DraneTec.startTracking();
        assertTrue(DraneTec.isTracking());
    }

    @Test
    public void mockTrackingReplaysARouteAsTheUsersLocations() throws Exception {
        user("Sunil Pawar", "+919800000017", "driver-17");
        List<DraneTecLocation> located = new ArrayList<>();
        DraneTec.setCallback(new DraneTecEventCallback() {
            @Override
            public void onEvent(DraneTecEvent draneTecEvent) {
                // Keeps only location events, in arrival order. Other event data is ignored.
                if (draneTecEvent.getData() instanceof DraneTecLocation) located.add((DraneTecLocation) draneTecEvent.getData());
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
            }
        });
        Answer started = new Answer();
        // A route from one point to the Koregaon Park coordinates. Its start is what the first
        // replayed location must match.
        DraneTec.startMockTracking(new LatLng(18.5204, 73.8567), new LatLng(18.5362, 73.8940), started);
        started.result();
        assertTrue(DraneTec.isMockTracking());
        waitUntil(() -> !located.isEmpty());
        // The first replayed location is the route's start, within 1e-5 degrees.
        assertEquals(18.5204, located.get(0).getLatLng().latitude, 1e-5);
        assertEquals(73.8567, located.get(0).getLatLng().longitude, 1e-5);

        DraneTec.stopMockTracking();
        assertFalse(DraneTec.isMockTracking());
    }

    @Test
    public void aCallersActionIsFoundReassignedAndCompleted() throws Exception {
        User first = user("Sunil Pawar", "+919800000017", "driver-17");
        Action action = action("order-881", "route-12");
        // createAndAssignAction gives the action to the current user, driver-17.
        assertEquals(first.getId(), action.getUser().getId());
        assertEquals("Koregaon Park", action.getExpectedPlace().getName());

        Answer byId = new Answer();
        DraneTec.getAction(action.getId(), byId);
        assertEquals("route-12", byId.<Action>result().getCollectionId());
        Answer byShortCode = new Answer();
        DraneTec.getActionForShortCode("order-881", byShortCode);
        assertEquals(action.getId(), byShortCode.<List<Action>>result().get(0).getId());
        Answer inCollection = new Answer();
        // Matches on both collection id and lookup id: the same lookup id under route-13 returns
        // an empty list, not an error.
        DraneTec.getActionsForLookupId("route-12", "order-881", inCollection);
        assertEquals(1, inCollection.<List<Action>>result().size());
        Answer otherCollection = new Answer();
        DraneTec.getActionsForLookupId("route-13", "order-881", otherCollection);
        assertTrue(otherCollection.<List<Action>>result().isEmpty());
        Answer unknown = new Answer();
        DraneTec.getAction("act-000000000000", unknown);
        // An unknown action id reaches the caller as the backend's 404 error code.
        assertEquals(404, unknown.errorCode());

        User second = user("Asha Patil", "+919800000018", "driver-18");
        Answer assigned = new Answer();
        // user() has just made the second user current, so assignActions moves the action to the
        // second user. The first user's pending list ends empty.
        DraneTec.assignActions(singletonList(action.getId()), assigned);
        assertEquals(singletonList(action.getId()), assigned.<User>result().getPendingActions());
        DraneTec.setUserId(first.getId());
        Answer firstNow = new Answer();
        DraneTec.getUser(firstNow);
        assertTrue(firstNow.<User>result().getPendingActions().isEmpty());

        // Tracking runs as the second user, who now holds the action as their only pending one.
        DraneTec.setUserId(second.getId());
        allowLocation();
        DraneTec.startTracking();
        Answer completed = new Answer();
        DraneTec.completeActionAndStopTrackingIfNoPendingAction(action.getId(), completed);
        assertEquals(Action.ACTION_STATUS_COMPLETED, completed.<Action>result().getStatus());
        // Completing that last pending action also stops tracking.
        assertFalse(DraneTec.isTracking());
    }

    @Test
    public void aCallersActionIsCanceledButNotADeliveryOnItsWay() throws Exception {
        user("Sunil Pawar", "+919800000017", "driver-17");
        Action action = action("order-881", "route-12");
        Answer canceled = new Answer();
        DraneTec.cancelAction(action.getId(), canceled);
        assertEquals(Action.ACTION_STATUS_CANCELED, canceled.<Action>result().getStatus());
        Answer again = new Answer();
        DraneTec.getAction(action.getId(), again);
        // Once canceled, an action no longer counts as trackable.
        assertFalse(DraneTec.isActionTrackable(again.result()));

        String thali = OrderBackend.placeOrder(OrderBackend.signIn(), 1);
        // The order's lookup id is used as an action's lookup id below. Moving the order to
        // dispatched makes cancelActionWithLookupId answer 400.
        BackendServer.setOrderStatus(thali, "dispatched");
        Answer delivery = new Answer();
        DraneTec.cancelActionWithLookupId(thali, delivery);
        assertEquals(400, delivery.errorCode());
    }

    @Test
    public void actionsTrackedByShortCodeLookupIdCollectionOrUserShowOnTheMap() throws Exception {
        user("Sunil Pawar", "+919800000017", "driver-17");
        Action action = action("order-881", "route-12");
        Answer byShortCode = new Answer();
        DraneTec.trackActionByShortCode(singletonList("order-881"), byShortCode);
        Answer byLookupId = new Answer();
        DraneTec.trackActionByLookupId("order-881", byLookupId);
        Answer byCollection = new Answer();
        DraneTec.trackActionByCollectionId("route-12", byCollection);
        Answer forUser = new Answer();
        DraneTec.trackActionsForUser(singletonList(action.getId()), forUser);
        // All four lookups must put the same action first in their list.
        for (Answer answer : new Answer[]{byShortCode, byLookupId, byCollection, forUser}) {
            assertEquals(action.getId(), answer.<List<Action>>result().get(0).getId());
        }
        Answer none = new Answer();
        DraneTec.trackActionByLookupId("order-000", none);
        // An unknown lookup id fails with the library's ACTION_NOT_FOUND code, not the backend's
        // 404.
        assertEquals(DraneTecError.Type.ACTION_NOT_FOUND.getErrorCode(), none.errorCode());

        HTMapActivity map = Robolectric.buildActivity(HTMapActivity.class).setup().get();
        // The map shows the tracked action's user. The name appears only after the map's own fetch
        // answers, so the check waits.
        waitUntil(() -> map.findViewById(R.id.user_name) != null
                && ((TextView) map.findViewById(R.id.user_name)).getText().toString().equals("Sunil Pawar"));
    }

    /** With the map already open, an action tracked later is fetched again while the map shows. */
    @Test
    public void anActionTrackedUnderAnOpenMapKeepsBeingRefreshed() throws Exception {
        user("Sunil Pawar", "+919800000017", "driver-17");
        Action action = action("order-882", "route-13");
        // The map opens before anything is tracked, so it must pick up the action added
        // afterwards.
        Robolectric.buildActivity(HTMapActivity.class).setup();
        Answer tracked = new Answer();
        DraneTec.trackActionByShortCode(singletonList("order-882"), tracked);
        tracked.result();
        assertFalse(DraneTec.getConsumerClient().isActionCompleted(action.getId()));
        DraneTec.completeAction(action.getId());
        // The completion reaches the consumer client only through a later refresh, so this waits
        // instead of checking once.
        waitUntil(() -> DraneTec.getConsumerClient().isActionCompleted(action.getId()));
    }

    @Test
    public void thePlacelineShowsTheDaysTripAndStop() throws Exception {
        user("Sunil Pawar", "+919800000017", "driver-17");
        allowLocation();
        DraneTec.startTracking();
        // Waits until tracking has stored a location, so the placeline has a trip before the stop.
        waitUntil(() -> DraneTecImpl.getInstance().userPreferences.getLastLocation() != null);
        Action action = action("order-881", "route-12");
        Answer completed = new Answer();
        DraneTec.completeActionInSync(action.getId(), completed);
        completed.result();

        Answer day = new Answer();
        DraneTec.getPlaceline(new Date(), day);
        List<Segment> segments = day.<PlacelineData>result().getSegmentList();
        // The day must hold exactly one trip of more than 500 m, then one stop at the completed
        // action's place.
        assertEquals(2, segments.size());
        assertTrue(segments.get(0).isTrip());
        assertTrue(segments.get(0).getDistance() > 500);
        assertTrue(segments.get(1).isStop());
        assertEquals("Koregaon Park", segments.get(1).getPlace().getName());

        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = screen.get();
        // Four rows: a spacer, the stop, the trip and a spacer, with the latest segment first.
        RecyclerView rows = placeline(screen, 4);
        // Between two spacers, the latest segment first; the calendar bar starts collapsed, so the
        // list is on screen.
        assertEquals("Koregaon Park", ((TextView) rows.getChildAt(1).findViewById(R.id.placeline_segment_title)).getText().toString());
        assertEquals("Trip", ((TextView) rows.getChildAt(2).findViewById(R.id.placeline_segment_title)).getText().toString());
        int[] at = new int[2];
        rows.getLocationOnScreen(at);
        // The list's bottom must fit inside the window's decor view.
        assertTrue(at[1] + rows.getHeight() <= host.getWindow().getDecorView().getHeight());

        // Back on screen, the list keeps one poll waiting; a fetch that ends after a pause waits
        // for the next resume.
        Action next = action("order-882", "route-12");
        // Resuming refetches, and the new action's row raises the count from 4 to 5.
        screen.pause().resume();
        waitUntil(() -> rows.getAdapter().getItemCount() == 5);
        // After repeated resumes, exactly one poll may wait in the queue, not one per resume.
        assertEquals(1, pendingPolls());
        Answer done = new Answer();
        DraneTec.completeActionInSync(next.getId(), done);
        done.result();
        // Ends paused. After the row count reaches 6, no poll may stay queued while the screen is
        // paused.
        screen.pause().resume().pause();
        waitUntil(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals(0, pendingPolls());
    }

    @Test
    public void aTripWithNoKnownPlaceStillShowsOnThePlaceline() throws Exception {
        user("Sunil Pawar", "+919800000017", "driver-17");
        Answer created = new Answer();
        // An action with no expected place still makes a placeline.
        DraneTec.createAndAssignAction(new ActionParamsBuilder().setLookupId("order-883").build(), created);
        created.result();
        // Three rows: the trip between two spacers.
        RecyclerView rows = placeline(Robolectric.buildActivity(AppCompatActivity.class).setup(), 3);
        assertEquals("Trip", ((TextView) rows.getChildAt(1).findViewById(R.id.placeline_segment_title)).getText().toString());
    }

    @Test
    public void theTrackingNotificationFollowsTheSettings() throws Exception {
        user("Sunil Pawar", "+919800000017", "driver-17");
        allowLocation();
        // The call must report success. Its title then replaces the default notification title
        // once tracking starts.
        assertTrue(DraneTec.setServiceNotificationParams(new ServiceNotificationParams("Delivering order 881", "On the way", 0)));
        DraneTec.startTracking();
        assertEquals("Delivering order 881", notification().extras.getString(Notification.EXTRA_TITLE));
        DraneTec.clearServiceNotificationParams();
        // Clearing the settings brings back the library's default title from resources.
        assertEquals(app().getString(R.string.dranetec_notification_title), notification().extras.getString(Notification.EXTRA_TITLE));
        DraneTec.disablePersistentNotification(true);
        // Disabling the persistent notification removes it while tracking continues. Re-enabling
        // it posts it again.
        assertNull(notification());
        DraneTec.disablePersistentNotification(false);
        assertNotNull(notification());
    }
}
