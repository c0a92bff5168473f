/*
 * Runs the device location tracking. startUpdates builds a high-accuracy location request from the
 * SDK controls, attaches a GPS status listener and a GNSS status callback to the system
 * LocationManager, subscribes this object for location fixes, and starts activity recognition
 * through a service PendingIntent. onLocationChanged drops invalid and unwanted mock fixes and
 * passes the rest to draneTecServiceManager, together with the current GPS provider and time.
 * stopUpdates undoes these steps. mLocationManager and gpsStatusListener are created on demand by
 * startListenForGPSStatus and cleared by stopListenForGPSStatus, so the GNSS callback has to be
 * registered after that listener setup and removed before it.
 */
package com.dranetec.lib;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.BaseLocationService;
import com.dranetec.lib.internal.transmitter.controls.SDKControls;
import com.dranetec.lib.internal.transmitter.utils.GPSStatusListener;

/**
 * Implements LocationListener so that this object itself is handed over as the receiver of
 * location fixes when polling starts and stops.
 */
public class LocationService extends BaseLocationService implements LocationListener {

    private static final String TAG = LocationService.class.getSimpleName();

    private LocationManager mLocationManager = null;
    private LocationRequest mLocationRequest;

    private GPSStatusListener gpsStatusListener = null;
    /**
     * Obtained from DraneTecImpl and used only on API 24 and up; it stays null on older devices.
     */
    private GnssStatus.Callback mGnssStatusListener;

    LocationService(Context context, UserPreferences userPreference,
                    GoogleApiClient mGoogleApiClient,
                    DraneTecServiceManager draneTecServiceManager, SDKControls transmitterConstants) {
        super(context, userPreference, mGoogleApiClient, draneTecServiceManager, transmitterConstants);
    }

    @Override
    public void startUpdates() {
        // With a null client nothing is started, including the GPS status listener.
        if (mGoogleApiClient != null) {
            startLocationPolling();
            startActivityRecognition();
            // Repeating this call adds no second listener, because startListenForGPSStatus returns
            // early while gpsStatusListener is set.
            startListenForGPSStatus();
        }
    }

    private void startLocationPolling() {
        try {
            createLocationRequest();
            // Must run before setupGNSSRawMeasurements, which registers its callback on the
            // mLocationManager that this call assigns.
            startListenForGPSStatus();
            if (mGoogleApiClient.d()) {
                if (DraneTecUtils.isLocationEnabled(context)) {
                    if (DraneTecUtils.isLocationPermissionAvailable(context)) {
                        setupGNSSRawMeasurements();
                        LocationServices.b.a(mGoogleApiClient, mLocationRequest, this);
                        HTLog.i(TAG, "FusedLocation Updates Initiated!");
                    } else {
                        HTLog.e(TAG, "Location Permission unavailable, startLocationPolling failed");
                    }
                } else {
                    HTLog.e(TAG, "Could not initiate startLocationPolling: locationEnabled: " +
                            DraneTecUtils.isLocationEnabled(context));
                }
            } else {
                // When mGoogleApiClient.d() returns false, this method only logs; it schedules no
                // later attempt itself.
                HTLog.w(TAG, "GoogleAPIClient not connected yet. Retrying to connect");
            }
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while startLocationPolling: " + e.getMessage());
        }
    }

    private void startActivityRecognition() {
        try {
            // getMinimumDuration is treated as seconds and turned into milliseconds, e.g. 30 gives
            // 30000.
            long detectionInterval = sdkControls.getMinimumDuration().intValue() * 1000;
            ActivityRecognition.b.a(
                    mGoogleApiClient,
                    detectionInterval,
                    getActivityRecognitionPendingIntent()
            );
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while startActivityRecognition: " + e);
        }
    }

    private void startListenForGPSStatus() {
        if (gpsStatusListener == null) {
            try {
                mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                gpsStatusListener = new GPSStatusListener(mLocationManager);
                // gpsStatusListener stays assigned even without the permission, so later starts
                // skip adding it until stopListenForGPSStatus clears it.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (!mLocationManager.addGpsStatusListener(gpsStatusListener)) {
                        HTLog.w(TAG, "GpsStatusListener could NOT be added successfully");
                    }
                } else {
                    HTLog.e(TAG, "Could not start Listen For GPS Status: ACCESS_FINE_LOCATION permission unavailable");
                }
            } catch (Exception e) {
                HTLog.e(TAG, "Exception occurred while start Listen For GPS Status: " + e.getMessage());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // An exact 0.0 in either coordinate is rejected, so latitude 0.0 with longitude 12.5 is
        // logged as invalid and not forwarded.
        if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
            // Mock fixes are dropped only while the user preference disallows mock locations.
            if (!userPreferences.isMockLocationEnabled() && DraneTecUtils.isMockLocation(location)) {
                String errMsg = "Mock Location Removed: " + location;
                Log.e(TAG, errMsg);
                HTLog.e(TAG, errMsg);
                return;
            }
            HTLog.i(TAG, "Location Changed: " + location.toString());
            // getLocationProvider may create and add the GPS status listener if it is missing.
            draneTecServiceManager.onLocationChanged(location, getLocationProvider(), DateTimeUtility.getCurrentTime());
        } else {
            String error = "Invalid Location received in onLocationChanged: " + (location != null ? location.toString() : "null");
            HTLog.e(TAG, error);
        }
    }

    @Override
    public void stopUpdates() {
        if (mGoogleApiClient != null) {
            // stopLocationPolling already releases the GPS status listener, so the later
            // stopListenForGPSStatus call finds mLocationManager null and does nothing.
            stopLocationPolling();
            stopActivityRecognition();
            stopListenForGPSStatus();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void stopLocationPolling() {
        try {
            // When this returns false, the GNSS callback and the location subscription are left in
            // place, but the GPS status listener is still released below.
            if (mGoogleApiClient.d()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (mGnssStatusListener != null) {
                        mLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);
                        HTLog.i(TAG, "GnssStatusCallback unregistered successfully");
                        mGnssStatusListener = null;
                    }
                }
                LocationServices.b.a(mGoogleApiClient, this);
            }
            // Released last, since the GNSS callback above still needs the LocationManager
            stopListenForGPSStatus();
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while stopLocationPolling: " + e);
        }
    }

    private void stopActivityRecognition() {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.d()) {
                ActivityRecognition.b.a(
                        mGoogleApiClient,
                        getActivityRecognitionPendingIntent()
                );
            }
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while stopActivityRecognition: " + e);
        }
    }

    private void stopListenForGPSStatus() {
        if (mLocationManager != null) {
            // Clearing both fields, even when the removal fails, lets the next start build and add
            // a fresh listener. A second call does nothing because mLocationManager is then null.
            try {
                mLocationManager.removeGpsStatusListener(gpsStatusListener);
            } catch (Exception e) {
                HTLog.e(TAG, "Exception occurred while stop Listen For GPS Status: " + e);
            }
            mLocationManager = null;
            gpsStatusListener = null;
        }
    }

    private void createLocationRequest() {
        // The request object is created once and reused, and each start overwrites its settings
        // with the current SDK control values.
        if (mLocationRequest == null)
            mLocationRequest = new LocationRequest();
        mLocationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The same millisecond value goes to both duration-based setters, e.g. a minimum duration
        // of 10 gives 10000.
        mLocationRequest.a((long) (sdkControls.getMinimumDuration().intValue() * 1000));
        mLocationRequest.b((long) (sdkControls.getMinimumDuration().intValue() * 1000));
        // The minimum displacement integer is passed as a float, e.g. 50 becomes 50.0f.
        mLocationRequest.a((float) sdkControls.getMinimumDisplacement().intValue());
    }

    private String getLocationProvider() {
        startListenForGPSStatus();
        // Returns null if the listener could not be created, for example when getSystemService
        // threw.
        return gpsStatusListener != null ? gpsStatusListener.getProvider() : null;
    }

    /**
     * GnssStatus exists only from API 24 (N), so older devices skip this step. Any earlier
     * callback is unregistered first, so repeated starts never leave two callbacks registered. A
     * null callback from DraneTecImpl leaves nothing registered.
     */
    private void setupGNSSRawMeasurements() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (mGnssStatusListener != null) {
                    mLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);
                    mGnssStatusListener = null;
                    HTLog.i(TAG, "GnssStatusCallback unregistered successfully");
                }
                // Fetched fresh from the singleton on each start, so a replaced callback is picked
                // up on the next polling start.
                mGnssStatusListener = DraneTecImpl.getInstance().getGnssStatusCallback();
                if (mGnssStatusListener != null) {
                    boolean registered = mLocationManager.registerGnssStatusCallback(mGnssStatusListener);
                    HTLog.i(TAG, "GnssStatusCallback registered: " + registered);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HTLog.e(TAG, "Exception occurred while setupGNSSRawMeasurements: " + e);
        }
    }

    private PendingIntent getActivityRecognitionPendingIntent() {
        Intent intent = new Intent(context, ActivityRecognitionService.class);
        // Start and stop both build the same Intent with request code 0, so the PendingIntent
        // passed at removal matches the one used at registration, and FLAG_UPDATE_CURRENT reuses
        // an existing one instead of creating another.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
