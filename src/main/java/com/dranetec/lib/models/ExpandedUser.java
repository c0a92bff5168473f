/*
 * Extends the User model with a distance and two polyline strings, which Gson fills from the JSON
 * keys named in the annotations; this class declares no setters, so the values come in through
 * deserialization.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

public class ExpandedUser extends User {

    @SerializedName("distance")
    private String distance;

    @SerializedName("time_aware_polyline")
    private String timeAwarePolyline;

    @SerializedName("encoded_polyline")
    private String encodedPolyline;

    public String getDistance() {
        return distance;
    }

    public String getTimeAwarePolyline() {
        return timeAwarePolyline;
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    @Override
    public String toString() {
        // Places the parent's text inside this class's braces, so the User fields print first,
        // followed by the two polylines.
        return "ExpandedUser{" +
                super.toString() +
                ", timeAwarePolyline='" + timeAwarePolyline + '\'' +
                ", encodedPolyline='" + encodedPolyline + '\'' +
                '}';
    }
}
