/*
 * Holds a time-aware polyline string, which Gson reads from time_aware_polyline, and the list of
 * GPXLog points decoded from it.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;

import java.io.Serializable;
import java.util.List;

public class MockLocations implements Serializable {

    @SerializedName("time_aware_polyline")
    public String timeAwarePolyline;
    public List<GPXLog> coordinates;

    /**
     * Fills coordinates by decoding the current polyline string, replacing any earlier list. It
     * returns this same object, so the call can be chained straight after parsing.
     */
    public MockLocations processTimeAwarePolyline() {
        coordinates = TimeAwarePolylineUtils.getDecodedPolyline(timeAwarePolyline);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MockLocations that = (MockLocations) o;

        // Equality and the hash both use the polyline and the coordinates list, and two nulls
        // count as equal. So an instance compares differently before and after
        // processTimeAwarePolyline.
        if (timeAwarePolyline != null ? !timeAwarePolyline.equals(that.timeAwarePolyline) : that.timeAwarePolyline != null)
            return false;
        return coordinates != null ? coordinates.equals(that.coordinates) : that.coordinates == null;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, and the usual multiplier of 31 mixes in the second field.
        int result = timeAwarePolyline != null ? timeAwarePolyline.hashCode() : 0;
        result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MockLocations{" +
                "timeAwarePolyline='" + timeAwarePolyline + '\'' +
                ", coordinates=" + coordinates +
                '}';
    }
}
