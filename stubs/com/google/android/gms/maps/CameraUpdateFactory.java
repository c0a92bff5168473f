// Stand-in for Google Maps' CameraUpdateFactory: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    /** Same as newLatLngZoom. */
    public static CameraUpdate a(LatLng target, float zoom) {
        return newLatLngZoom(target, zoom);
    }

    /** Fits the bounds in the map, leaving padding pixels on each side. */
    public static CameraUpdate a(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
