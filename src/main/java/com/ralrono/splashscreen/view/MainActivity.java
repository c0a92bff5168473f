/*
 * Connects the splash screen to SplashPresenter. onCreate injects the presenter and passes it the
 * saved state and the launch intent. Each lifecycle callback then forwards to it: visibility in
 * onStart and onStop, state in onSaveInstanceState, and results stored in onActivityResult and
 * dispatched in onResume. When the presenter calls navigateToMain, the activity asks for fine
 * location if needed and connects a GoogleApiClient. The first fix, or any failure, goes back to
 * the presenter as onLocationReceived or onLocationUnavailable. The client is kept in a field and
 * is shut down in onStop or after the first fix.
 */
package com.ralrono.splashscreen.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralrono.R;
import com.ralrono.RalronoApp;
import com.ralrono.splashscreen.contract.SplashContract;
import com.ralrono.splashscreen.injection.DaggerSplashComponent;
import com.ralrono.splashscreen.injection.SplashModule;
import com.ralrono.splashscreen.presenter.SplashPresenter;

import javax.inject.Inject;

/**
 * Launcher (splash) screen. SplashPresenter does the work: it reads the launch intent, loads the
 * settings and routes to home, a dish page or area search. This screen hands it the lifecycle, the
 * activity results and, when asked through navigateToMain, the device's location.
 */
public class MainActivity extends AppCompatActivity implements SplashContract.SplashView,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code of the location permission; a refusal goes to area search, as the presenter
     * does for a cancelled 206.
     */
    private static final int REQUEST_LOCATION = 206;

    @Inject
    protected SplashPresenter presenter;

    /**
     * Built on the first location request and reused afterwards. It stays null until then, and
     * stopLocationUpdates checks for that, so onStop does nothing before any location was asked
     * for.
     */
    private GoogleApiClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to finish before the next line, because handleLaunchIntent is the first
        // use of the presenter field that DaggerSplashComponent fills through
        // MainActivityMembersInjector.
        DaggerSplashComponent.builder()
                .setSplashModule(new SplashModule(this))
                .setAppComponent(RalronoApp.getInstance().getAppComponent())
                .build()
                .inject(this);
        // savedInstanceState is null on a fresh launch; when the activity is recreated it holds
        // what saveState wrote.
        presenter.handleLaunchIntent(savedInstanceState, getIntent());
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.markVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from another screen this runs after onActivityResult, so a result stored
        // there is acted on once the activity is in front.
        presenter.dispatchPendingResult();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.markHidden();
        // Ends any location lookup still running, so no fix is handled while the screen is hidden.
        stopLocationUpdates();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter writes into the same bundle that onCreate later hands back to
        // handleLaunchIntent.
        presenter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The result is held by the presenter and handled in onResume, which follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.storeActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * No stored locality: find the device's position, which the presenter turns into the serving
     * locality.
     */
    @Override
    public void navigateToMain() {
        // With the permission already held, location starts at once; otherwise the answer arrives
        // in onRequestPermissionsResult under REQUEST_LOCATION.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass alone.
        if (requestCode == REQUEST_LOCATION) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                presenter.onLocationUnavailable();
            }
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    private void startLocationUpdates() {
        // Only one client is ever built; later calls connect the same one again.
        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        locationClient.connect();
    }

    private void stopLocationUpdates() {
        // Does nothing when no client was built or its d() is false; otherwise it calls
        // LocationServices.b.a with this listener and then disconnects.
        if (locationClient != null && locationClient.d()) {
            LocationServices.b.a(locationClient, this);
            locationClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Called after connect() succeeds. It hands the client, a LocationRequest built with
        // PRIORITY_HIGH_ACCURACY and this activity (the LocationListener) to LocationServices.b.a.
        LocationServices.b.a(locationClient, new LocationRequest().a(LocationRequest.PRIORITY_HIGH_ACCURACY), this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection leads to the same path as a refused permission.
        presenter.onLocationUnavailable();
    }

    /**
     * Only the first fix is needed.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Stopping before forwarding keeps a later fix from reaching the presenter a second time.
        stopLocationUpdates();
        if (location != null) {
            presenter.onLocationReceived(location);
        } else {
            presenter.onLocationUnavailable();
        }
    }
}
