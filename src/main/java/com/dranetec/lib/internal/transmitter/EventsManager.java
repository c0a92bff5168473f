/*
 * Each log method builds one event for the user id stored in UserPreferences. It sends the
 * matching broadcast first, then passes the event to notify, which logs it and calls the callback.
 * The connected event is only broadcast, and the activity change only goes to the callback. The
 * callback runs at once, on the caller's thread.
 */
package com.dranetec.lib.internal.transmitter;

import com.dranetec.lib.callbacks.DraneTecEventCallback;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManager;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * Tells the app about the tracked user's events: as a local broadcast (BroadcastManager) and to
 * the DraneTecEventCallback set with DraneTec.setCallback, if any.
 */
public class EventsManager {

    private static final String TAG = EventsManager.class.getSimpleName();

    private final UserPreferences userPreferences;
    private final BroadcastManager broadcastManager;
    /**
     * Null until setEventCallback is called; while it is null, events are only broadcast and
     * logged. Setting null again stops the callbacks.
     */
    private DraneTecEventCallback eventCallback;

    public EventsManager(UserPreferences userPreferences, BroadcastManager broadcastManager) {
        this.userPreferences = userPreferences;
        this.broadcastManager = broadcastManager;
    }

    public void setEventCallback(DraneTecEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * Uses the id passed in rather than the one in UserPreferences.
     */
    public void logUserConnectedEvent(String userId) {
        broadcastManager.userConnSuccessfulBroadcast(userId);
    }

    public void logTrackingStartedEvent() {
        broadcastManager.userTrackingStartedBroadcast(userPreferences.getUserId());
        notify(DraneTecEvent.TRACKING_STARTED, null);
    }

    public void logTrackingEndedEvent() {
        broadcastManager.userTrackingEndedBroadcast(userPreferences.getUserId());
        notify(DraneTecEvent.TRACKING_ENDED, null);
    }

    public void logLocationChangedEvent(DraneTecLocation location) {
        broadcastManager.userCurrentLocationBroadcast(location, userPreferences.getUserId());
        notify(DraneTecEvent.LOCATION_CHANGED, location);
    }

    /**
     * BroadcastManager has no method for activity changes, so only the log and the callback see
     * them.
     */
    public void logActivityChangedEvent(String activity) {
        notify(DraneTecEvent.ACTIVITY_CHANGED, activity);
    }

    public void logStopStartedEvent(DraneTecStop stop) {
        broadcastManager.userStopStartedBroadcast(userPreferences.getUserId(), stop);
        notify(DraneTecEvent.STOP_STARTED, stop);
    }

    public void logStopEndedEvent(DraneTecStop stop) {
        broadcastManager.userStopEndedBroadcast(userPreferences.getUserId(), stop);
        notify(DraneTecEvent.STOP_ENDED, stop);
    }

    public void logActionAssignedEvent(String actionId) {
        broadcastManager.userActionAssignedBroadcast(userPreferences.getUserId(), actionId);
        notify(DraneTecEvent.ACTION_ASSIGNED, actionId);
    }

    public void logActionCompletedEvent(String actionId) {
        broadcastManager.userActionCompletedBroadcast(userPreferences.getUserId(), actionId);
        notify(DraneTecEvent.ACTION_COMPLETED, actionId);
    }

    private void notify(String type, Object data) {
        // The user id is read at each call, so an event names whoever is stored at that moment;
        // recordedAt is set by the event's constructor.
        DraneTecEvent event = new DraneTecEvent(type, userPreferences.getUserId(), data);
        HTLog.i(TAG, "Event: " + event);
        // By this point the broadcast has already gone out, so a callback that throws cannot hold
        // it back.
        if (eventCallback != null) {
            eventCallback.onEvent(event);
        }
    }
}
