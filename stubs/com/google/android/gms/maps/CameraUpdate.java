// Stand-in for Google Maps' CameraUpdate: a camera move (to a point and zoom, or to fit bounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.target = null;
        this.zoom = 0;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera position this update leads to on the given map. */
    CameraPosition apply(GoogleMap map) {
        if (bounds == null) {
            return new CameraPosition(target, MapProjection.clampZoom(zoom));
        }
        float density = map.getDensity();
        double world = MapProjection.worldSize(0, density);
        double x1 = MapProjection.x(bounds.a.longitude, world);
        double x2 = MapProjection.x(bounds.b.longitude, world);
        double y1 = MapProjection.y(bounds.b.latitude, world);
        double y2 = MapProjection.y(bounds.a.latitude, world);
        LatLng centre = new LatLng(MapProjection.latitude((y1 + y2) / 2, world), MapProjection.longitude((x1 + x2) / 2, world));
        float width = map.getPaddedWidth() - 2 * padding;
        float height = map.getPaddedHeight() - 2 * padding;
        // When the east edge lies west of the west edge, as for bounds across the 180th meridian,
        // this gives MAX_ZOOM and a centre taken straight between the two longitudes, unlike
        // Google Maps, which fits such bounds across the meridian.
        double zoomX = x2 - x1 > 0 ? log2(width / (x2 - x1)) : MapProjection.MAX_ZOOM;
        double zoomY = y2 - y1 > 0 ? log2(height / (y2 - y1)) : MapProjection.MAX_ZOOM;
        return new CameraPosition(centre, MapProjection.clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private static double log2(double value) {
        return value > 0 ? Math.log(value) / Math.log(2) : MapProjection.MIN_ZOOM;
    }
}
