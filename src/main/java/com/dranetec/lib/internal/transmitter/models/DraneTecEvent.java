/*
 * Built by EventsManager.notify and passed to the app's callback. All fields are final and set in
 * the constructor, so they never change after the event is handed out.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.dranetec.lib.internal.common.util.DateTimeUtility;

/**
 * An event of the tracked user handed to DraneTecEventCallback.onEvent: its type (one of the
 * constants), the user, when it was recorded, and its data (a DraneTecLocation for location
 * changes, a DraneTecStop for stops, an action id for action events, the activity name for
 * activity changes).
 */
public class DraneTecEvent {

    public static final String TRACKING_STARTED = "tracking.started";
    public static final String TRACKING_ENDED = "tracking.ended";
    public static final String LOCATION_CHANGED = "location.changed";
    public static final String ACTIVITY_CHANGED = "activity.changed";
    public static final String STOP_STARTED = "stop.started";
    public static final String STOP_ENDED = "stop.ended";
    public static final String ACTION_ASSIGNED = "action.assigned";
    public static final String ACTION_COMPLETED = "action.completed";

    private final String eventType;
    private final String userId;
    private final String recordedAt;
    private final Object data;

    public DraneTecEvent(String eventType, String userId, Object data) {
        this.eventType = eventType;
        this.userId = userId;
        this.data = data;
        // The time is taken when the event is built, not when the fix or stop behind it happened,
        // and is kept as the string DateTimeUtility returns.
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    public String getEventType() {
        return eventType;
    }

    public String getUserId() {
        return userId;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // EventsManager logs this text, so it includes the data's own toString, e.g. a stop's
        // fields.
        return "DraneTecEvent{eventType='" + eventType + "', userId='" + userId + "', recordedAt='"
                + recordedAt + "', data=" + data + "}";
    }
}
