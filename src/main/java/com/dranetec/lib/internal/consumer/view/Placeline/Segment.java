/*
 * Gson fills trip and stop segments from the server's placeline, and the screen builds its
 * loading, no-activity and no-information rows with the type constructor and the setters. isTrip
 * and isStop decide a row's kind from its type string alone, so rows of the three local types
 * answer false to both.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One part of a day's placeline: a trip (moving, with its route) or a stop (at a place). The
 * placeline screen also makes rows of its own types: loading, no activity for the day, and no
 * information for a gap between two segments.
 */
public class Segment {

    public static final String SEGMENT_TYPE_TRIP = "trip";
    public static final String SEGMENT_TYPE_STOP = "stop";
    public static final String SEGMENT_TYPE_LOADING = "loading";
    public static final String SEGMENT_TYPE_NO_ACTIVITY = "no_activity";
    public static final String SEGMENT_TYPE_NO_INFORMATION = "no_information";

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("started_at")
    private Date startedAt;

    @SerializedName("ended_at")
    private Date endedAt;

    /** Seconds. */
    @SerializedName("duration")
    private Double duration;

    /** Metres. */
    @SerializedName("distance")
    private Double distance;

    @SerializedName("activity")
    private String activity;

    @SerializedName("time_aware_polyline")
    private String timeAwarePolyline;

    @SerializedName("start_location")
    private DraneTecLocation startLocation;

    @SerializedName("end_location")
    private DraneTecLocation endLocation;

    @SerializedName("place")
    private Place place;

    /**
     * Used by Gson, which then sets the fields from the JSON; any field whose key is absent stays
     * null.
     */
    public Segment() {
    }

    /**
     * Makes a row of one of the local types. All other fields stay null until the setters fill
     * them, e.g. the start and end of a gap.
     */
    public Segment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTrip() {
        // Compares ignoring case, so "Trip" also counts. A null type gives false rather than
        // throwing, because the constant is the receiver.
        return SEGMENT_TYPE_TRIP.equalsIgnoreCase(type);
    }

    public boolean isStop() {
        return SEGMENT_TYPE_STOP.equalsIgnoreCase(type);
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    /**
     * Boxed, so it is null when the server sent no duration; a caller that unboxes it must check
     * for null first.
     */
    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public Double getDistance() {
        return distance;
    }

    public String getActivity() {
        return activity;
    }

    public String getTimeAwarePolyline() {
        return timeAwarePolyline;
    }

    public DraneTecLocation getStartLocation() {
        return startLocation;
    }

    public DraneTecLocation getEndLocation() {
        return endLocation;
    }

    public Place getPlace() {
        return place;
    }
}
