package com.dranetec.lib.models;

import com.google.gson.a.c;

/**
 * Extends User with route data read from the JSON keys named in the annotations; a key absent from
 * the response leaves its field null.
 */
public class ExpandedUser extends User {

    @c(a = "distance")
    private String distance;

    @c(a = "time_aware_polyline")
    private String timeAwarePolyline;

    @c(a = "encoded_polyline")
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
        return "ExpandedUser{" +
                super.toString() +
                ", timeAwarePolyline='" + timeAwarePolyline + '\'' +
                ", encodedPolyline='" + encodedPolyline + '\'' +
                '}';
    }
}
