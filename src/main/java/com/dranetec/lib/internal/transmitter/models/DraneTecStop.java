/*
 * A stop carries a fresh random id, its location and a time. The timeout flag starts false;
 * updateStartTimeoutExpired is the only way to set it, and nothing here clears it.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.models.DraneTecLocation;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

/**
 * A stop of the tracked user: where it began and when, and whether its start timeout has expired
 * (a stop counts as started once the user has stayed long enough).
 */
public class DraneTecStop implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("location")
    private DraneTecLocation location;

    @SerializedName("recorded_at")
    private String recordedAt;

    @SerializedName("start_timeout_expired")
    private boolean startTimeoutExpired;

    /**
     * A new stop at the location, recorded at the location's time (or now if it has none).
     */
    public DraneTecStop(DraneTecLocation location) {
        // A new UUID on each construction, so two stops at the same location and time still differ
        // by id.
        this.id = UUID.randomUUID().toString();
        this.location = location;
        // A null location, or one without a time, falls back to the current time from
        // DateTimeUtility.
        this.recordedAt = location != null && location.getRecordedAt() != null
                ? location.getRecordedAt() : DateTimeUtility.getCurrentTime();
    }

    public String getId() {
        return id;
    }

    public DraneTecLocation getLocation() {
        return location;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public boolean isStartTimeoutExpired() {
        return startTimeoutExpired;
    }

    /**
     * Marks the start timeout expired and returns this stop.
     */
    public DraneTecStop updateStartTimeoutExpired() {
        this.startTimeoutExpired = true;
        // Returning this lets a caller mark the stop and pass it on in one expression.
        return this;
    }

    @Override
    public String toString() {
        return "DraneTecStop{id='" + id + "', location=" + location + ", recordedAt='" + recordedAt
                + "', startTimeoutExpired=" + startTimeoutExpired + "}";
    }
}
