/*
 * Holds one timestamped coordinate pair in mutable fields and can turn it into an Android
 * Location; equality and hashing use latitude, longitude and date together, so two logs match only
 * when all three agree.
 */
package com.dranetec.lib.internal.consumer.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class GPXLog  {

    private double lat = 0d;
    private double lng = 0d;
    private Date date = new Date();

    public GPXLog(double lat, double lng, Date date) {
        this.lat = lat;
        this.lng = lng;
        this.date = date;
    }

    public GPXLog(LatLng latLng, Date date) {
        // Delegates to the three-argument constructor, passing field a of the LatLng as lat and
        // field b as lng.
        this(latLng.a, latLng.b, date);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns Android Location object with GPX Log information
     *
     * @param provider Provider name used to create Location object
     * @return Android Location
     */
    public Location getLocation(String provider) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Accuracy is set to a fixed 1.0 metre; it is not derived from any measurement.
        location.setAccuracy(1.0f);
        // Requires a non-null date, because getTime is called on it directly.
        location.setTime(date.getTime());
        return location;
    } // getLocation()

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GPXLog gpsLog = (GPXLog) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(gpsLog.lat, lat) != 0)
            return false;
        if (Double.compare(gpsLog.lng, lng) != 0)
            return false;
        // A null date on both sides counts as equal.
        return date != null ? date.equals(gpsLog.date) : gpsLog.date == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds each double's 64-bit pattern into 32 bits, which matches the bitwise comparison in
        // equals, so equal logs get equal hashes.
        temp = Double.doubleToLongBits(lat);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }
}
