/*
 * Models a GeoJSON point that Gson maps to a type string and a coordinates array, and converts it
 * to and from Android and Maps positions. The accessors read index 0 as longitude and index 1 as
 * latitude, matching what the lat/lon and Location constructors store.
 */
package com.dranetec.lib.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class GeoJSONLocation implements Serializable {
    @SerializedName("type")
    private String type;
    @SerializedName("coordinates")
    private double[] coordinates;

    /**
     * Swaps the argument order into the array, e.g. (48.1, 11.5) becomes [11.5, 48.1].
     */
    public GeoJSONLocation(double lat, double lon) {
        type = "Point";
        coordinates = new double[]{lon, lat};
    }

    public GeoJSONLocation(LatLng latLng) {
        // A null argument leaves both fields null, so getDisplayString returns null and equals
        // matches the object only to itself.
        if (latLng != null) {
            type = "Point";
            coordinates = new double[]{latLng.b, latLng.a};
        }
    }

    public GeoJSONLocation(Location location) {
        if (location != null) {
            type = "Point";
            coordinates = new double[]{location.getLongitude(), location.getLatitude()};
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String toString() {
        return "GeoJSONLocation{" +
                "type='" + type + '\'' +
                ", coordinates=" + Arrays.toString(coordinates) +
                '}';
    }

    /**
     * Throws on a null coordinates array; getDisplayString checks for null before calling this.
     */
    public double getLatitude() {
        return coordinates[1];
    }

    public double getLongitude() {
        return coordinates[0];
    }

    public LatLng getLatLng() {
        return new LatLng(coordinates[1], coordinates[0]);
    }

    public String getDisplayString() {
        // Rounds to one decimal in the default locale, e.g. [11.53, 48.14] gives "48.1° N, 11.5°
        // E"; negative values keep their sign.
        return getCoordinates() == null ? null :
                String.format("%.1f° N, %.1f° E", getLatitude(), getLongitude());
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(coordinates);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null || o.getClass() != this.getClass())
            return false;
        if (this.coordinates == null)
            return false;
        GeoJSONLocation location = (GeoJSONLocation) o;
        if (location.coordinates == null)
            return false;
        // Only the first two array elements are compared, with exact double equality; type is not
        // compared.
        return this.coordinates[0] == location.coordinates[0]
                && this.coordinates[1] == location.coordinates[1];
    }
}
