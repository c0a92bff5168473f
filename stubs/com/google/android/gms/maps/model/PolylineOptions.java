// Stand-in for Google Maps' PolylineOptions: a line's points, colour and width.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private int color = 0xff000000;
    private float width = 10f;

    /** Adds the points. */
    public PolylineOptions a(Iterable<LatLng> morePoints) {
        for (LatLng point : morePoints) {
            points.add(point);
        }
        return this;
    }

    /** Sets the colour (ARGB). */
    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }

    /** Sets the width in pixels. */
    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
