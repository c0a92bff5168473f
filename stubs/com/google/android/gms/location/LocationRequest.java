// Stand-in for Google Play services' LocationRequest: how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * The default is high accuracy here, while Play services' LocationRequest defaults to balanced
     * power accuracy.
     */
    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval;
    private long fastestInterval;
    private float smallestDisplacement;

    /** Sets the priority. */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** Sets the interval in ms. */
    public LocationRequest a(long intervalMs) {
        this.interval = intervalMs;
        return this;
    }

    /** Sets the fastest interval in ms. */
    public LocationRequest b(long intervalMs) {
        this.fastestInterval = intervalMs;
        return this;
    }

    /** Sets the smallest displacement in metres. */
    public LocationRequest a(float metres) {
        this.smallestDisplacement = metres;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", interval=" + interval + ", fastestInterval="
                + fastestInterval + ", smallestDisplacement=" + smallestDisplacement + "}";
    }
}
