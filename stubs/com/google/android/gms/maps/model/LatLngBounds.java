// Stand-in for Google Maps' LatLngBounds: a rectangle given by its south-west (a) and north-east (b) corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    /** The south-west corner. */
    public final LatLng a;
    /** The north-east corner. */
    public final LatLng b;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.a = southwest;
        this.b = northeast;
    }

    /** The centre. */
    public LatLng a() {
        return new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        /** Widens the bounds to include the point. */
        public Builder a(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Takes the plain minimum and maximum of longitude, unlike Google Maps, which also
            // handles bounds that cross the 180th meridian, both here and for the centre.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /** Builds the bounds; at least one point must have been included. */
        public LatLngBounds a() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
