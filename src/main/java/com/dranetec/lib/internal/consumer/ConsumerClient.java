/*
 * Keeps the tracked actions and their users in one TrackedUserList, fills it from the track-action
 * request, and derives display texts from the stored Action objects. trackActions sends a fetch. A
 * successful fetch hands the users to the list, answers the caller's callback, starts polling if
 * needed and notifies listeners. Polling runs on a main-looper Handler: the runnable fetches every
 * tracked action again and reschedules itself until no action or no listener is left.
 * removeActions and removeListener trim state and stop polling. Every text getter looks the action
 * up in the list and falls back to null, empty, 0 or false when the action or a field is missing.
 */
package com.dranetec.lib.internal.consumer;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.HTConstants;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.TrackedUser;
import com.dranetec.lib.internal.consumer.models.TrackedUserList;
import com.dranetec.lib.internal.consumer.models.TrackedUserListResponse;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.Display;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.ExpandedUser;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.SuccessResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The consumer side of the library: the actions being tracked (fetched from the server's
 * actions/track/ view with the users carrying them out, kept in a TrackedUserList) and the texts
 * shown for them. While a listener (the map) is registered and actions are tracked, they are
 * fetched again every BuildConfig.POLL_TIMER_DURATION ms and the listeners are told after each
 * change.
 */
public class ConsumerClient {

    private static final String TAG = ConsumerClient.class.getSimpleName();

    /**
     * Expected place within this distance of the completed place (or, before completion, of the
     * user) counts as reached.
     */
    private static final float PLACE_AWAY_DISTANCE_METERS = 100f;

    /**
     * Registered listeners both receive updates and keep polling alive. Polling stops once the
     * last one is removed.
     */
    public interface Listener {
        /** The tracked actions or users changed (fetched again, added or removed). */
        void onActionsUpdated();
    }

    private final Context context;
    /**
     * Not final because removeActions(null) swaps in a fresh list. pollRunnable reads the field on
     * every run, so it sees the replacement.
     */
    private TrackedUserList trackedUserList = new TrackedUserList();
    /**
     * addListener keeps duplicates out, and notifyListeners walks a copy of this list.
     */
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so every poll runs on the main thread whatever thread started it.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a pollRunnable chain is scheduled. It guards startPolling against posting a
     * second chain, and it is cleared whenever the chain ends.
     */
    private boolean polling = false;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<String> actionIDs = trackedUserList.getActionIDList();
            // Ends the chain without rescheduling. Clearing the flag lets a later startPolling
            // begin a new chain.
            if (actionIDs == null || listeners.isEmpty()) {
                polling = false;
                return;
            }
            // A null callback means poll results only reach listeners, and poll errors are
            // dropped.
            fetchTrackedActions(actionIDs, null);
            // Rescheduled right after the request is sent rather than when it answers, so requests
            // go out at a fixed interval even when a response is slow.
            pollHandler.postDelayed(this, BuildConfig.POLL_TIMER_DURATION);
        }
    };

    public ConsumerClient(Context context) {
        this.context = context;
    }

    /*------------------------------- Tracking -------------------------------*/

    /**
     * Fetches the actions with their users and keeps them; the callback gets the actions asked for
     * (an ArrayList of Action), or ACTION_NOT_FOUND when the server knows none of them.
     */
    public void trackActions(List<String> actionIDs, DraneTecCallback callback) {
        fetchTrackedActions(actionIDs, callback);
        // On the first call the list is usually still empty, so this does nothing. The
        // startPolling call in onSuccess starts the chain once users are stored.
        startPolling();
    }

    /**
     * Stops tracking the given actions; null stops tracking all of them. Users left without
     * actions are dropped.
     */
    public void removeActions(List<String> actionIDs) {
        if (actionIDs == null) {
            // A fresh list drops every action and user at once. Requests still pending under the
            // track-action tag are cancelled.
            trackedUserList = new TrackedUserList();
            NetworkManager.getInstance(context).cancel(HTConstants.TRACK_ACTION_TAG);
        } else {
            for (String actionID : actionIDs) {
                // Every user carrying the id loses that action, so an action shared by two users
                // is removed from both.
                for (TrackedUser trackedUser : trackedUserList.getTrackedUsersList()) {
                    ArrayList<String> ids = trackedUser.getActionIds();
                    if (ids != null && ids.contains(actionID)) {
                        // A missing user gives a null userID, which is passed on as is.
                        String userID = trackedUser.getUser() != null ? trackedUser.getUser().getId() : null;
                        trackedUserList.removeAction(actionID, userID);
                        // A user is dropped only when getActionIds turns null. A user whose list
                        // is empty but not null is kept.
                        if (trackedUser.getActionIds() == null) {
                            trackedUserList.removeTrackedUser(userID);
                        }
                    }
                }
            }
        }
        // Once no action is left the chain is stopped. Listeners are still told, so a map can
        // clear itself.
        if (trackedUserList.getActionIDList() == null) {
            stopPolling();
        }
        // Listeners are told even when none of the ids matched.
        notifyListeners();
    }

    public void addListener(Listener listener) {
        // Duplicate adds are ignored, so each listener is called once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Starts polling only if actions are already stored. Otherwise polling waits for the first
        // successful fetch.
        startPolling();
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
        // Other listeners keep polling alive. Only the last removal stops it.
        if (listeners.isEmpty()) {
            stopPolling();
        }
    }

    private void startPolling() {
        // Checking the flag first keeps repeated calls from addListener, trackActions and every
        // successful fetch from stacking runnables. The first poll waits a full interval because a
        // fetch has usually just happened.
        if (!polling && !listeners.isEmpty() && trackedUserList.getActionIDList() != null) {
            polling = true;
            pollHandler.postDelayed(pollRunnable, BuildConfig.POLL_TIMER_DURATION);
        }
    }

    private void stopPolling() {
        // Clearing the flag together with the posted runnable lets startPolling begin a fresh
        // chain. A request already sent still completes and is handled.
        polling = false;
        pollHandler.removeCallbacks(pollRunnable);
    }

    private void fetchTrackedActions(final List<String> actionIDs, final DraneTecCallback callback) {
        // The ids are joined with commas onto the URL, so ["a1", "b2"] requests TRACK_ACTION_URL +
        // "a1,b2". Every request carries TRACK_ACTION_TAG, so removeActions(null) can cancel them
        // together.
        NetworkManager.getInstance(context).get(HTConstants.TRACK_ACTION_URL + TextUtils.join(",", actionIDs),
                TrackedUserListResponse.class, HTConstants.TRACK_ACTION_TAG,
                new NetworkManager.NetworkCallback<TrackedUserListResponse>() {
                    @Override
                    public void onSuccess(TrackedUserListResponse response) {
                        List<TrackedUser> trackedUsers = response != null ? response.getTrackedUsers() : null;
                        // A missing or empty response is an error only for the caller. The stored
                        // list and the listeners are left unchanged, and a poll, which has no
                        // callback, only logs.
                        if (trackedUsers == null || trackedUsers.isEmpty()) {
                            HTLog.w(TAG, "No tracked users for actions " + actionIDs);
                            if (callback != null) {
                                callback.onError(new ErrorResponse(DraneTecError.Type.ACTION_NOT_FOUND));
                            }
                            return;
                        }
                        // Users are stored before startPolling runs, so the first fetch from
                        // trackActions finds action ids and can start the chain.
                        trackedUserList.addTrackedUsers(trackedUsers);
                        startPolling();
                        if (callback != null) {
                            // The callback gets only the actions that were asked for, even when
                            // the list also holds others.
                            callback.onSuccess(new SuccessResponse(trackedUserList.getActionsList(actionIDs)));
                        }
                        // Listeners are told after the caller's callback has run.
                        notifyListeners();
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // A network error reaches only the callback. The stored list and listeners
                        // are untouched, and polling carries on.
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                });
    }

    private void notifyListeners() {
        // Walking a copy lets a listener add or remove listeners, for example calling
        // removeListener from onActionsUpdated, without breaking the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onActionsUpdated();
        }
    }

    /*------------------------------- Store -------------------------------*/

    /**
     * Ids of all tracked actions; null when none are tracked.
     */
    public List<String> getActionIDs() {
        return trackedUserList.getActionIDList();
    }

    /**
     * Ids of the users carrying out the tracked actions.
     */
    public List<String> getUserIDs() {
        return trackedUserList.getUserIDList();
    }

    public List<Action> getActionsList() {
        return trackedUserList.getActionsList();
    }

    public ExpandedUser getUser(String userID) {
        TrackedUser trackedUser = trackedUserList.getTrackedUser(userID);
        return trackedUser != null ? trackedUser.getUser() : null;
    }

    public Action getAction(String actionID) {
        return trackedUserList.getAction(actionID);
    }

    /**
     * The user's most recent action; null for an unknown user or one without actions.
     */
    public String getLastActionID(String userID) {
        ArrayList<String> actionIDs = trackedUserList.getActionIDList(userID);
        // Takes the last entry of the user's id list. An empty list is treated like null.
        return actionIDs == null || actionIDs.isEmpty() ? null : actionIDs.get(actionIDs.size() - 1);
    }

    /*------------------------------- Texts -------------------------------*/

    public boolean isActionCompleted(String actionID) {
        Action action = getAction(actionID);
        return action != null && action.isCompleted();
    }

    /**
     * Whether the server says to show the action's summary (it does once the action is done).
     */
    public boolean showSummaryForActionStatus(String actionID) {
        Action action = getAction(actionID);
        // A missing action or display counts as "don't show".
        return action != null && action.getActionDisplay() != null && action.getActionDisplay().isShowSummary();
    }

    /**
     * Whether the expected place is more than 100 m from where the action was completed or, before
     * that, from the user's last location. An action without an expected place is never away; one
     * with nothing to compare it to is.
     */
    public boolean isExpectedPlaceAndCompletedPlaceAway(String actionID) {
        Action action = getAction(actionID);
        // Nothing to compare against means the action is never away.
        if (action == null || action.getExpectedPlace() == null || action.getExpectedPlace().getLocation() == null) {
            return false;
        }
        GeoJSONLocation reference = null;
        // A completed place wins even when its location is null. In that case there is no fallback
        // to the user's last location, and the method returns true.
        if (action.getCompletedPlace() != null) {
            reference = action.getCompletedPlace().getLocation();
        } else if (action.getUser() != null && action.getUser().getLastLocation() != null) {
            reference = action.getUser().getLastLocation().getGeoJSONLocation();
        }
        if (reference == null || reference.getCoordinates() == null) {
            return true;
        }
        GeoJSONLocation expected = action.getExpectedPlace().getLocation();
        float[] result = new float[1];
        // distanceBetween writes metres into result[0]. For example, 150 m returns true, while
        // exactly 100 m returns false.
        Location.distanceBetween(expected.getLatitude(), expected.getLongitude(),
                reference.getLatitude(), reference.getLongitude(), result);
        return result[0] > PLACE_AWAY_DISTANCE_METERS;
    }

    /**
     * Share of the action done, 0 to 100: time spent over time spent plus time remaining; 100 once
     * completed, 0 while nothing is known.
     */
    public int getActionProgress(String actionID) {
        Action action = getAction(actionID);
        if (action == null) {
            return 0;
        }
        if (action.isCompleted()) {
            return 100;
        }
        Double remaining = remainingSeconds(action);
        // Integer division drops milliseconds, so 599999 ms counts as 599 s.
        long elapsed = action.getCurrentDurationInMilliSeconds() / 1000;
        if (remaining == null || elapsed + remaining <= 0) {
            return 0;
        }
        // For example, 600 s elapsed and 900 s remaining gives round(60000 / 1500) = 40. A
        // remaining time of 0 with 600 s elapsed gives 100 before completion.
        return (int) Math.round(elapsed * 100.0 / (elapsed + remaining));
    }

    /**
     * The server's status text, e.g. "On the way"; empty when it gives none.
     */
    public String getActionDisplayStatusText(String actionID) {
        Action action = getAction(actionID);
        Display display = action != null ? action.getActionDisplay() : null;
        // Returns empty rather than null, so the result can be shown as is.
        return display != null && display.getStatusText() != null ? display.getStatusText() : "";
    }

    /**
     * Distance travelled, e.g. "2.4 km" (or "1.5 mi"); null when unknown.
     */
    public String getActionDistanceString(Context context, String actionID) {
        Action action = getAction(actionID);
        if (action == null || action.getDistance() == null) {
            return null;
        }
        // getDistance is handed on as metres. The unit only picks the mile or kilometre format.
        return formatDistance(context, action.getDistance(), action.getDistanceUnit());
    }

    /**
     * Time the action took so far (all of it once completed), e.g. "25 min"; null before it
     * starts.
     */
    public String getActionDurationString(Context context, String actionID) {
        Action action = getAction(actionID);
        if (action == null || action.getStartedAt() == null) {
            return null;
        }
        // Dividing by 1000.0 keeps fractional seconds; formatDuration then rounds them to minutes.
        return formatDuration(context, action.getCurrentDurationInMilliSeconds() / 1000.0);
    }

    /**
     * Time left until the action is done, e.g. "12 min"; null once it is completed or when
     * unknown.
     */
    public String getFormattedETA(Context context, String actionID) {
        Action action = getAction(actionID);
        if (action == null || action.isCompleted()) {
            return null;
        }
        Double remaining = remainingSeconds(action);
        return remaining == null ? null : formatDuration(context, remaining);
    }

    /**
     * Distance left to the expected place, e.g. "1.2 km"; null when unknown.
     */
    public String getActionRemainingDistance(Context context, String actionID) {
        Action action = getAction(actionID);
        if (action == null || action.isCompleted() || action.getActionDisplay() == null
                || HTTextUtils.isEmpty(action.getActionDisplay().getDistanceRemaining())) {
            return null;
        }
        // Unlike formatDistance, the server's text is shown untouched and followed by the unit as
        // given: "1.2" and "km" give "1.2 km".
        return action.getActionDisplay().getDistanceRemaining() + " " + action.getDistanceUnit();
    }

    /**
     * Seconds left: the display's duration_remaining, else the time to the ETA; null if neither is
     * known.
     */
    private Double remainingSeconds(Action action) {
        Display display = action.getActionDisplay();
        // The display's duration_remaining takes precedence. Negative values are clamped to 0.
        if (display != null && !HTTextUtils.isEmpty(display.getDurationRemaining())) {
            try {
                return Math.max(0, Double.parseDouble(display.getDurationRemaining()));
            } catch (NumberFormatException e) {
                // An unreadable value is logged and falls through to the ETA, so one bad field
                // does not blank the text.
                HTLog.w(TAG, "Unreadable duration_remaining: " + display.getDurationRemaining());
            }
        }
        if (action.getETA() != null) {
            // For example, an ETA 90 s ahead gives 90.0, and an ETA already passed gives 0.
            return Math.max(0, (action.getETA().getTime() - System.currentTimeMillis()) / 1000.0);
        }
        return null;
    }

    private static String formatDistance(Context context, double meters, String unit) {
        if ("mi".equalsIgnoreCase(unit)) {
            // There are 1609.34 metres in a mile, so 2414 m gives about 1.5 in the mile format.
            // Any unit other than "mi", including null, uses kilometres.
            return context.getString(R.string.dranetec_distance_mi, meters / 1609.34);
        }
        return context.getString(R.string.dranetec_distance_km, meters / 1000);
    }

    /**
     * Whole minutes, or hours and minutes from an hour on; at least "1 min".
     */
    private static String formatDuration(Context context, double seconds) {
        // Rounds to the nearest minute with a floor of 1: 20 s gives 1, and 3900 s gives 65, shown
        // as hours 1 and minutes 5.
        long minutes = Math.max(1, Math.round(seconds / 60));
        if (minutes >= 60) {
            return context.getString(R.string.dranetec_duration_hours_minutes, minutes / 60, minutes % 60);
        }
        return context.getString(R.string.dranetec_duration_minutes, minutes);
    }
}
