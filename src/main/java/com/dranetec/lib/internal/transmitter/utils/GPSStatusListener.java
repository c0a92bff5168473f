/*
 * Registered as a GpsStatus listener, it recounts the satellites used in the fix on each status
 * event and keeps that count for getProvider.
 */
package com.dranetec.lib.internal.transmitter.utils;

import android.annotation.SuppressLint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * Follows the GPS satellites to tell which provider the current fixes come from: "gps" while at
 * least one satellite is used in the fix, otherwise "network".
 */
public class GPSStatusListener implements GpsStatus.Listener {

    private final LocationManager locationManager;
    private int satellitesInFix = 0;

    public GPSStatusListener(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onGpsStatusChanged(int event) {
        // Only satellite-status events recount. Started and first-fix events keep the last count,
        // and a stop resets it to 0, so an idle GPS reads as network.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            GpsStatus status = locationManager.getGpsStatus(null);
            int count = 0;
            if (status != null) {
                for (GpsSatellite satellite : status.getSatellites()) {
                    if (satellite.usedInFix()) {
                        count++;
                    }
                }
            }
            satellitesInFix = count;
        } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
            satellitesInFix = 0;
        }
    }

    public String getProvider() {
        // Before any status event the count is 0, so network is reported.
        return satellitesInFix > 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
