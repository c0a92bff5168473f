/*
 * Gson fills this holder from a placeline response, and the screen reads its segments and last
 * heartbeat from it.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user's placeline for one day: the segments in time order and the user's last heartbeat.
 */
public class PlacelineData {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("segments")
    private List<Segment> segmentList;

    @SerializedName("last_heartbeat_at")
    private Date lastHeartbeatAt;

    /**
     * Never null; an empty list when the day has no segments.
     */
    public List<Segment> getSegmentList() {
        // The new list is stored in the field, so later calls return the same list and anything a
        // caller adds to it stays there.
        if (segmentList == null) {
            segmentList = new ArrayList<>();
        }
        return segmentList;
    }

    public Date getLastHeartbeatAt() {
        return lastHeartbeatAt;
    }
}
