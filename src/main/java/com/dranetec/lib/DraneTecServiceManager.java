/*
 * Owns at most one location source and the GoogleApiClient it uses, and replaces both on every
 * start. The running source reports back through onLocationChanged and onUserActivityChanged,
 * which record into UserPreferences and log through EventsManager. A stationary activity opens a
 * DraneTecStop at the last location and sets a timeout alarm. Any other activity clears that stop,
 * and logs its end only if its start timeout had expired. updateNotification runs after every
 * start and stop, so the notification follows whether a source exists.
 */
package com.dranetec.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.BaseLocationService;
import com.dranetec.lib.internal.transmitter.EventsManager;
import com.dranetec.lib.internal.transmitter.TransmitterClient;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;

/**
 * Runs the tracked user's location source (LocationService, or MockLocationService for mock
 * tracking) and handles what it reports: each fix becomes the user's last location and a
 * location event; activity changes start and end stops. While a source runs, a persistent
 * notification says so unless it was disabled.
 */
public class DraneTecServiceManager {

    private static final String TAG = DraneTecServiceManager.class.getSimpleName();
    /**
     * The same ID names the channel created on Android O and later and the channel the builder
     * posts to.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.dranetec:Tracking";
    /**
     * A fixed ID, so each notify replaces the same notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 0x4454;

    private final Context context;
    private final UserPreferences userPreferences;
    private final EventsManager eventsManager;
    private final TransmitterClient transmitterClient;
    private GoogleApiClient googleApiClient;
    /**
     * Null whenever no source runs; isLocationServiceRunning and updateNotification depend on
     * that.
     */
    private BaseLocationService locationService;

    public DraneTecServiceManager(Context context, UserPreferences userPreferences, EventsManager eventsManager,
                                  TransmitterClient transmitterClient) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.eventsManager = eventsManager;
        this.transmitterClient = transmitterClient;
    }

    public boolean isLocationServiceRunning() {
        return locationService != null;
    }

    /**
     * Starts the fused location source (once Play services connect) or, for mock, the replay of
     * the stored mock points. A source already running is stopped first.
     */
    public void startLocationService(boolean mock) {
        // Stopping first guarantees there is only one source and one client at a time.
        stopLocationService();
        // Filled in below; the connection callback starts the source once Play services connect.
        final BaseLocationService[] started = new BaseLocationService[1];
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Starts updates only if the source this client was built for is still the
                        // current one. The mock branch leaves started[0] null, so a connection
                        // never starts a mock source a second time.
                        if (started[0] != null && locationService == started[0]) {
                            started[0].startUpdates();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        HTLog.w(TAG, "GoogleApiClient connection suspended: " + cause);
                    }
                })
                .build();
        if (mock) {
            locationService = new MockLocationService(context, userPreferences, googleApiClient, this,
                    transmitterClient.getSDKControls());
            // A mock source starts at once, and this client is never connected.
            locationService.startUpdates();
        } else {
            locationService = new LocationService(context, userPreferences, googleApiClient, this,
                    transmitterClient.getSDKControls());
            started[0] = locationService;
            // The real source waits for onConnected before starting its updates.
            googleApiClient.connect();
        }
        // The notification appears as soon as a source is set, even before Play services connect.
        updateNotification();
    }

    public void stopLocationService() {
        if (locationService != null) {
            // Updates are stopped before the client they use is disconnected.
            locationService.stopUpdates();
            locationService = null;
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
        // Runs even when nothing was running, so any leftover notification is cancelled.
        updateNotification();
    }

    /**
     * A fix from the location source, with the provider it came from and its time (ISO 8601).
     */
    public void onLocationChanged(Location location, String provider, String time) {
        DraneTecLocation draneTecLocation = new DraneTecLocation(location);
        // The provider and time only override the constructor's values when they are non-empty.
        if (!HTTextUtils.isEmpty(provider)) {
            draneTecLocation.setProvider(provider);
        }
        if (!HTTextUtils.isEmpty(time)) {
            draneTecLocation.setRecordedAt(time);
        }
        // The fix is tagged with the last recorded activity, not with one from the fix itself.
        draneTecLocation.setActivity(userPreferences.getLastRecordedActivity());
        // The stored fix is also where the next stop will be anchored.
        userPreferences.setLastLocation(draneTecLocation);
        eventsManager.logLocationChangedEvent(draneTecLocation);
    }

    /**
     * The user's activity changed (e.g. "automotive", "walking", "stationary"). Standing still
     * begins a stop at the last location, which counts as started when its timeout alarm fires;
     * moving again ends it.
     */
    public void onUserActivityChanged(String activity, int confidence) {
        String previous = userPreferences.getLastRecordedActivity();
        // Stored on every call so the confidence stays current. The activity event is logged only
        // when the name changes: walking then walking logs nothing, while walking then automotive
        // logs once.
        userPreferences.setLastRecordedActivity(activity, confidence);
        if (activity != null && !activity.equals(previous)) {
            eventsManager.logActivityChangedEvent(activity);
        }
        DraneTecStop stop = userPreferences.getUserStop();
        if (isStationary(activity)) {
            DraneTecLocation lastLocation = userPreferences.getLastLocation();
            // An existing stop is not replaced, so it keeps the place where standing still began.
            // Without a last location no stop is opened.
            if (stop == null && lastLocation != null) {
                userPreferences.setUserStop(new DraneTecStop(lastLocation));
                transmitterClient.setStopTimeoutAlarm();
            }
        } else if (stop != null) {
            userPreferences.setUserStop(null);
            transmitterClient.cancelStopTimeoutAlarm();
            // The end is logged only for stops whose start timeout had expired; shorter pauses are
            // dropped without an event.
            if (stop.isStartTimeoutExpired()) {
                eventsManager.logStopEndedEvent(stop);
            }
        }
    }

    private static boolean isStationary(String activity) {
        // Matches "stationary" or "still" in any case. A null activity is never stationary,
        // because equalsIgnoreCase(null) is false.
        return "stationary".equalsIgnoreCase(activity) || "still".equalsIgnoreCase(activity);
    }

    /**
     * Shows the persistent notification while a location source runs (unless disabled), with the
     * texts of DraneTec.setServiceNotificationParams if set; removes it otherwise.
     */
    public void updateNotification() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then nothing is shown or cancelled.
        if (notificationManager == null) {
            return;
        }
        if (locationService == null || userPreferences.isPersistentNotificationDisabled()) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require a channel; it is created at low importance on every
            // show.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.dranetec_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        ServiceNotificationParams params = DraneTecImpl.getInstance().getServiceNotificationParams();
        // Each field falls back on its own, so params may set only some of them. A small icon of 0
        // counts as unset.
        String title = params != null && params.getContentTitle() != null
                ? params.getContentTitle() : context.getString(R.string.dranetec_notification_title);
        String text = params != null && params.getContentText() != null
                ? params.getContentText() : context.getString(R.string.dranetec_notification_text);
        int icon = params != null && params.getSmallIcon() != 0 ? params.getSmallIcon() : R.drawable.ic_ht_hero_marker_2;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
