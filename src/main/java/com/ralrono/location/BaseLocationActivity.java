/*
 * Runs a device location request across several asynchronous steps: the permission dialog, the
 * location prompt and a trip to the settings, and the client connection. The state lives in
 * locationWanted, continuousUpdates, listening and locationPrompt. onRequestPermissionsResult,
 * onResume and onConnected each re-check whether listen can start, so whichever step completes
 * last starts the listening. Failures clear locationWanted before onLocationFailed, and a single
 * fix clears it before onLocationReceived, so fixes that arrive afterwards are dropped.
 */
package com.ralrono.location;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.ralrono.R;
import com.ralrono.utils.Logger;

/**
 * Base of the two location screens. It builds and connects the Google API client (location and
 * places) in onCreate, so a subclass can hand {@link #apiClient} on right after super.onCreate.
 * Device location: requestLocation asks for the permission, or shows the location prompt when
 * location is switched off, and then takes one fix; startLocationUpdates keeps the fixes coming
 * until stopLocationUpdates. Fixes go to onLocationReceived; a denied permission or a cancelled
 * prompt goes to onLocationFailed.
 */
public abstract class BaseLocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code for the location permission dialog. onRequestPermissionsResult acts only on
     * this code, and only while a fix is still wanted.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 401;

    /**
     * Simple name of the runtime class, so log lines name the concrete location screen rather than
     * this base.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Null until this class's onCreate builds it, so it cannot be used before super.onCreate.
     */
    protected GoogleApiClient apiClient;

    private LocationRequest locationRequest;
    /** A fix was asked for and has not arrived (or updates are running). */
    private boolean locationWanted;
    /** Fixes keep coming until stopLocationUpdates; otherwise the first fix ends the request. */
    private boolean continuousUpdates;
    /** Registered with the fused location provider. */
    private boolean listening;
    /**
     * Non-null while the prompt is open. Both buttons and closeLocationPrompt reset it, and
     * onResume and onConnected do not start listening while it is set.
     */
    private AlertDialog locationPrompt;
    /**
     * Null until setupBaseView runs, or when the layout lacks the view. showMessage then falls
     * back to the content view.
     */
    private View messageAnchor;

    /**
     * Called for each fix while updates run. For a single fix it is called once, with
     * locationWanted already false, so the subclass may call requestLocation from here to start
     * over.
     */
    protected abstract void onLocationReceived(Location location);

    /**
     * Called once per failed request with locationWanted already false, so a later requestLocation
     * starts afresh.
     */
    protected abstract void onLocationFailed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect returns before the connection is made. A request made in the meantime waits in
        // the flags and is started from onConnected.
        apiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the location settings the prompt opened: take the fix if location is on now.
        if (locationWanted && !listening && locationPrompt == null && hasLocationPermission() && isLocationEnabled()) {
            listen();
        }
    }

    @Override
    protected void onDestroy() {
        stopLocationRequest();
        apiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Binds the views the base class uses; messages are shown on the screen's snackbar container
     * when the layout has one.
     */
    protected void setupBaseView() {
        messageAnchor = findViewById(R.id.snackbarlocation);
    }

    /**
     * Asks for one fix of the device location. Without the permission it asks for it first, and
     * with location switched off it shows the location prompt.
     */
    public void requestLocation() {
        // Set first so that the permission result, onConnected and onResume, which may run later,
        // know a fix is still wanted.
        locationWanted = true;
        if (!hasLocationPermission()) {
            // The answer arrives in onRequestPermissionsResult, which calls requestLocation again
            // on a grant so that the location-enabled check comes next.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else if (!isLocationEnabled()) {
            showLocationPrompt();
        } else {
            listen();
        }
    }

    /**
     * Keeps the device fixes coming until stopLocationUpdates. The permission and the prompt are
     * requestLocation's business; this only starts listening once both are settled.
     */
    public void startLocationUpdates() {
        locationWanted = true;
        // Without the permission, or with location off, nothing starts here. onResume or
        // onConnected starts listening once both hold.
        continuousUpdates = true;
        if (hasLocationPermission() && isLocationEnabled()) {
            listen();
        }
    }

    public void stopLocationUpdates() {
        // locationWanted is left as it is. If it is still true, onResume or onConnected may start
        // listening again as a single-fix request; stopLocationRequest clears both flags.
        continuousUpdates = false;
        if (listening) {
            listening = false;
            if (apiClient.d()) {
                LocationServices.b.a(apiClient, this);
            }
        }
    }

    /**
     * Gives up the pending location request: the prompt closes and no fix is delivered.
     */
    public void stopLocationRequest() {
        // Cleared first, so any fix that still arrives is dropped by onLocationChanged and no
        // failure is reported.
        locationWanted = false;
        closeLocationPrompt();
        stopLocationUpdates();
    }

    /**
     * Closes the location prompt and asks the device for its location again.
     */
    public void dismissLocationPrompt() {
        closeLocationPrompt();
        // locationPrompt is already null here, so if location is still off, requestLocation shows
        // a fresh prompt straight away.
        retryLocation();
    }

    protected void retryLocation() {
        requestLocation();
    }

    protected void showMessage(String message) {
        // Falls back to the activity's content view when setupBaseView found no snackbar
        // container.
        View anchor = messageAnchor != null ? messageAnchor : findViewById(android.R.id.content);
        if (anchor != null && !isFinishing()) {
            Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    protected void showAlert(String title, String message) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying other codes, and results that arrive after stopLocationRequest, are
        // ignored here once super has seen them.
        if (requestCode == REQUEST_LOCATION_PERMISSION && locationWanted) {
            // An empty result, as when the dialog is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                locationWanted = false;
                continuousUpdates = false;
                onLocationFailed();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A request made before the connection completed starts now.
        if (locationWanted && !listening && locationPrompt == null && hasLocationPermission() && isLocationEnabled()) {
            listen();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Marked not listening so that listen may register again. The client reconnects, and
        // onConnected restarts a request that is still wanted.
        listening = false;
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log(tag, "Google API client connection failed: " + connectionResult.c());
        // Only a pending request is failed; with none pending, the failure is only logged.
        if (locationWanted) {
            locationWanted = false;
            continuousUpdates = false;
            onLocationFailed();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!locationWanted) {
            return;
        }
        if (!continuousUpdates) {
            // a single fix was asked for
            locationWanted = false;
            stopLocationUpdates();
        }
        onLocationReceived(location);
    }

    private void listen() {
        if (listening || !apiClient.d()) {
            // onConnected starts it once the client is connected
            return;
        }
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.a(10000L);
            locationRequest.b(5000L);
        }
        try {
            // listening becomes true only if registration returns without throwing.
            LocationServices.b.a(apiClient, locationRequest, this);
            listening = true;
        } catch (SecurityException e) {
            Logger.logException(tag, String.valueOf(e.getMessage()), e);
            locationWanted = false;
            onLocationFailed();
        }
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Either the GPS or the network provider counts as on. Without a LocationManager, location
     * counts as off and the prompt is shown.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The location prompt: location is off, so the user may open the location settings or give up
     * (onLocationFailed).
     */
    private void showLocationPrompt() {
        if (isFinishing() || locationPrompt != null) {
            return;
        }
        // Not cancelable, so back presses and outside touches cannot close it. Only a button or
        // closeLocationPrompt ends it, which keeps locationPrompt in step with the dialog.
        locationPrompt = new AlertDialog.Builder(this)
                .setTitle(R.string.location_prompt_title)
                .setMessage(R.string.location_prompt_message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared while locationWanted stays true, so when the user returns from
                        // the settings, onResume starts listening if location is now on.
                        locationPrompt = null;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.button_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationPrompt = null;
                        locationWanted = false;
                        continuousUpdates = false;
                        onLocationFailed();
                    }
                })
                .show();
    }

    private void closeLocationPrompt() {
        if (locationPrompt != null) {
            if (locationPrompt.isShowing()) {
                locationPrompt.dismiss();
            }
            locationPrompt = null;
        }
    }
}
