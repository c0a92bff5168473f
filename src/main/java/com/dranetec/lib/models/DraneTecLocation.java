/*
 * Turns an Android Location fix into a record for Gson, whose field names match the server's JSON
 * keys. The constructor copies the fix once: it wraps the coordinates in a GeoJSONLocation and
 * formats the fix's time through DateTimeUtility. After that, only activity, provider and
 * recordedAt can be changed through setters. The same class also receives records that Gson fills
 * from responses, which is why getLatLng guards against a missing point.
 */
package com.dranetec.lib.models;

import android.location.Location;

import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A location fix as the server records it: a GeoJSON point with accuracy, speed, bearing and
 * altitude, the user's activity and the provider, and when it was recorded (ISO 8601, UTC).
 */
public class DraneTecLocation implements Serializable {

    @SerializedName("geojson")
    private GeoJSONLocation geoJSONLocation;

    @SerializedName("accuracy")
    private float accuracy;

    @SerializedName("speed")
    private float speed;

    @SerializedName("bearing")
    private float bearing;

    @SerializedName("altitude")
    private double altitude;

    /**
     * The constructor never sets this, so it stays null until setActivity is called or Gson fills
     * it from a response.
     */
    @SerializedName("activity")
    private String activity;

    @SerializedName("provider")
    private String provider;

    @SerializedName("recorded_at")
    private String recordedAt;

    /**
     * Copies the fix; its time becomes recordedAt.
     */
    public DraneTecLocation(Location location) {
        this.geoJSONLocation = new GeoJSONLocation(location);
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();
        this.altitude = location.getAltitude();
        this.provider = location.getProvider();
        // getTime is milliseconds since the epoch; wrapping it in a Date lets DateTimeUtility
        // produce the string stored under recorded_at.
        this.recordedAt = DateTimeUtility.getFormattedTime(new Date(location.getTime()));
    }

    public GeoJSONLocation getGeoJSONLocation() {
        return geoJSONLocation;
    }

    /**
     * Null when there is no point.
     */
    public LatLng getLatLng() {
        // Both the wrapper and its coordinates are checked before delegating. A record read from
        // JSON that lacks geojson or coordinates therefore yields null instead of reaching
        // GeoJSONLocation.getLatLng.
        return geoJSONLocation == null || geoJSONLocation.getCoordinates() == null ? null : geoJSONLocation.getLatLng();
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    @Override
    public String toString() {
        return "DraneTecLocation{geoJSONLocation=" + geoJSONLocation + ", accuracy=" + accuracy
                + ", speed=" + speed + ", bearing=" + bearing + ", altitude=" + altitude
                + ", activity='" + activity + "', provider='" + provider + "', recordedAt='" + recordedAt + "'}";
    }
}
