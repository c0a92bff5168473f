// Part of the Google Maps stand-in: Web Mercator arithmetic between coordinates and map pixels.
package com.google.android.gms.maps;

final class MapProjection {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE_DP = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private MapProjection() {
    }

    /** Width of the whole world in pixels at a zoom. */
    static double worldSize(float zoom, float density) {
        return TILE_DP * density * Math.pow(2, zoom);
    }

    static double x(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    static double y(double latitude, double world) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double longitude(double x, double world) {
        return x / world * 360 - 180;
    }

    static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
