/*
 * Gson fills this from the server, and screens read it through the getters. The helpers derive the
 * completed state, distance unit, elapsed time and summary times from status, display, startedAt
 * and completedAt. Two actions count as the same by id alone.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A task a user carries out, e.g. a delivery: where it is expected to end, where it started and
 * was completed, its status ("assigned", "started", "completed", "canceled"), times, the distance
 * travelled and the server's display texts for it.
 */
public class Action implements Serializable {

    /**
     * The two end states that isCompleted tests for, compared ignoring case.
     */
    public static final String ACTION_STATUS_COMPLETED = "completed";
    public static final String ACTION_STATUS_CANCELED = "canceled";

    @SerializedName("id")
    private String id;

    @SerializedName("short_code")
    private String shortCode;

    @SerializedName("lookup_id")
    private String lookupId;

    @SerializedName("collection_id")
    private String collectionId;

    @SerializedName("type")
    private String type;

    @SerializedName("status")
    private String status;

    @SerializedName("user")
    private User user;

    @SerializedName("expected_place")
    private Place expectedPlace;

    @SerializedName("started_place")
    private Place startedPlace;

    @SerializedName("completed_place")
    private Place completedPlace;

    @SerializedName("assigned_at")
    private Date assignedAt;

    @SerializedName("started_at")
    private Date startedAt;

    @SerializedName("completed_at")
    private Date completedAt;

    @SerializedName("expected_at")
    private Date expectedAt;

    @SerializedName("eta")
    private Date eta;

    /** Metres travelled. */
    @SerializedName("distance")
    private Double distance;

    /** Seconds since the action started, or its whole length once completed. */
    @SerializedName("duration")
    private Double duration;

    @SerializedName("display")
    private Display display;

    @SerializedName("encoded_polyline")
    private String encodedPolyline;

    @SerializedName("time_aware_polyline")
    private String timeAwarePolyline;

    @SerializedName("tracking_url")
    private String trackingUrl;

    public String getId() {
        return id;
    }

    public String getLookupId() {
        return lookupId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public Place getExpectedPlace() {
        return expectedPlace;
    }

    public Place getStartedPlace() {
        return startedPlace;
    }

    public Place getCompletedPlace() {
        return completedPlace;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public Date getExpectedAt() {
        return expectedAt;
    }

    public Date getETA() {
        return eta;
    }

    public Double getDistance() {
        return distance;
    }

    public Double getDuration() {
        return duration;
    }

    public Display getActionDisplay() {
        return display;
    }

    public String getTimeAwarePolyline() {
        return timeAwarePolyline;
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    /**
     * True once the action is completed or canceled.
     */
    public boolean isCompleted() {
        // A null status or any other value gives false, because the constants are the receivers.
        return ACTION_STATUS_COMPLETED.equalsIgnoreCase(status) || ACTION_STATUS_CANCELED.equalsIgnoreCase(status);
    }

    /**
     * The unit the server measures this action's distances in ("km" or "mi"); "km" when the
     * display does not say.
     */
    public String getDistanceUnit() {
        // The server's value is used only when both the display and its unit are non-null.
        return display != null && display.getDistanceUnit() != null ? display.getDistanceUnit() : "km";
    }

    /**
     * Time since the action started, up to now or, once completed, up to its completion; 0 before
     * it starts.
     */
    public long getCurrentDurationInMilliSeconds() {
        if (startedAt == null) {
            return 0;
        }
        // An unfinished action counts up to this moment, so repeated calls grow. Example: started
        // at 10:00 and completed at 10:45 gives 2,700,000 ms.
        Date end = completedAt != null ? completedAt : new Date();
        // An end time before the start clamps to 0 instead of going negative.
        return Math.max(0, end.getTime() - startedAt.getTime());
    }

    /**
     * Start time as shown on the summary, e.g. "10:05 AM"; empty before the action starts.
     */
    public String getActionStartTimeDisplayString() {
        // A new formatter on each call, since a SimpleDateFormat cannot be shared between threads.
        // It uses the device's locale and time zone, so the same instant can read differently on
        // another device.
        return startedAt == null ? "" : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(startedAt);
    }

    /**
     * Completion time as shown on the summary; empty until the action is completed.
     */
    public String getActionEndTimeDisplayString() {
        // Same format and rules as the start string, so the two line up on the summary.
        return completedAt == null ? "" : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(completedAt);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Action action = (Action) o;
        // Two copies of one action compare equal even with different status or times, and two
        // actions without an id are equal to each other.
        return id != null ? id.equals(action.id) : action.id == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: hashes only the id, and gives 0 when it is null.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Leaves out the user, distance, duration, polylines and tracking URL.
        return "Action{id='" + id + "', shortCode='" + shortCode + "', lookupId='" + lookupId
                + "', type='" + type + "', status='" + status + "', expectedPlace=" + expectedPlace
                + ", startedAt=" + startedAt + ", completedAt=" + completedAt + ", eta=" + eta
                + ", display=" + display + "}";
    }
}
