/*
 * Static checks a caller can run before starting tracking: a stored publishable key, the Play
 * services location API, fine location permission, location providers and accuracy mode, and
 * whether a fix is mocked. Each method reads the current state from the given Context or Location
 * on every call and keeps nothing between calls.
 */
package com.dranetec.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.google.android.gms.location.LocationServices;

/**
 * Checks of what tracking needs on the device.
 */
public class DraneTecUtils {

    public static boolean isPublishableKeyConfigured(Context context) {
        // A null context gives false before the singleton is asked for the key. A null or
        // zero-length key counts as not configured, but a key of spaces counts as configured,
        // because HTTextUtils.isEmpty only checks length.
        return context != null && !HTTextUtils.isEmpty(DraneTecImpl.getInstance().getPublishableKey(context));
    }

    /**
     * Whether the Play services location API the library uses is present.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return LocationServices.API != null;
    }

    /**
     * What is wrong with Play services, for the log; empty when they are available.
     */
    public static String getPlayServicesError(Context context) {
        return isPlayServicesAvailable(context) ? "" : "Location services API missing";
    }

    public static boolean isLocationPermissionAvailable(Context context) {
        // Only fine location is checked, so an app granted coarse location alone still gets false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether location is turned on: the GPS or the network provider is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getSystemService can return null when the service is absent; that reads as location off
        // instead of throwing.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether location runs in high accuracy mode (GPS and network together); before Android 4.4,
     * whether GPS is enabled.
     */
    @SuppressWarnings("deprecation")
    public static boolean isLocationAccuracyHigh(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A missing setting defaults to LOCATION_MODE_OFF and gives false; battery-saving and
            // sensors-only modes also give false.
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Older releases have no location mode setting, so an enabled GPS provider stands in for
        // high accuracy; a missing LocationManager gives false.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether the fix came from a mock location provider.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocation(Location location) {
        // A null location counts as not mocked.
        return location != null && location.isFromMockProvider();
    }
}
