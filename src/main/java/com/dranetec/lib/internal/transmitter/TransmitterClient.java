/*
 * Owns the service manager and the current SDK controls, and keeps the tracking flags in
 * UserPreferences in step with the running location source. Starting sets the flag before starting
 * the source and the alarm. Stopping clears the flags, the stored stop and both alarms together.
 * handleIntent, called after an alarm, restarts a source that should be running but is not.
 */
package com.dranetec.lib.internal.transmitter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.dranetec.lib.DraneTecAlarmReceiver;
import com.dranetec.lib.DraneTecServiceManager;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.SDKControls;

/**
 * The device side of the library: starts and stops collecting the user's locations (real or
 * mock) through the service manager, and keeps the alarms that bring tracking back
 * (DraneTecAlarmReceiver): a periodic start-service alarm while tracking, and the timeout after
 * which a stop counts as started.
 */
public class TransmitterClient {

    private static final String TAG = TransmitterClient.class.getSimpleName();

    public static final String ACTION_START_SERVICE_ALARM = "com.dranetec:StartServiceAlarm";
    public static final String ACTION_STOP_TIMEOUT_ALARM = "com.dranetec:StopTimeoutAlarm";

    /** While tracking, the start-service alarm checks every 15 minutes that tracking still runs. */
    private static final long START_SERVICE_ALARM_INTERVAL_MS = 15 * 60 * 1000L;

    /** A stop counts as started after the user has stayed still for 5 minutes. */
    private static final long STOP_TIMEOUT_MS = 5 * 60 * 1000L;

    private final Context context;
    private final UserPreferences userPreferences;
    private final EventsManager eventsManager;
    private final DraneTecServiceManager serviceManager;
    private SDKControls sdkControls = SDKControls.getDefaultControls();

    public TransmitterClient(Context context, UserPreferences userPreferences, EventsManager eventsManager) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.eventsManager = eventsManager;
        this.serviceManager = new DraneTecServiceManager(context, userPreferences, eventsManager, this);
    }

    public DraneTecServiceManager getServiceManager() {
        return serviceManager;
    }

    public SDKControls getSDKControls() {
        return sdkControls;
    }

    public boolean isTracking() {
        return userPreferences.isTracking() || userPreferences.isMockTracking();
    }

    public void startTracking() {
        // The flag must be set first: setStartServiceAlarm arms the alarm only while isTracking is
        // true, and otherwise cancels it.
        userPreferences.setTracking(true);
        serviceManager.startLocationService(false);
        setStartServiceAlarm();
        eventsManager.logTrackingStartedEvent();
    }

    /**
     * Replays the mock points stored in UserPreferences instead of real locations.
     */
    public void startMockTracking() {
        // Real tracking is stopped first so that only one source runs. The mock flag is then set
        // before the alarm, for the same reason as in startTracking.
        if (userPreferences.isTracking()) {
            serviceManager.stopLocationService();
            userPreferences.setTracking(false);
        }
        userPreferences.setMockTracking(true);
        serviceManager.startLocationService(true);
        setStartServiceAlarm();
        eventsManager.logTrackingStartedEvent();
    }

    public void stopTracking() {
        // Read before the flags are cleared, since isTracking is false afterwards. As a result, a
        // second stop in a row sends no second ended event.
        boolean wasTracking = isTracking();
        userPreferences.setTracking(false);
        userPreferences.setMockTracking(false);
        // The mock points and the stored stop are dropped, so the next session starts without
        // them.
        userPreferences.setMockLocations(null);
        userPreferences.setUserStop(null);
        serviceManager.stopLocationService();
        cancelAlarm(ACTION_START_SERVICE_ALARM);
        cancelAlarm(ACTION_STOP_TIMEOUT_ALARM);
        if (wasTracking) {
            eventsManager.logTrackingEndedEvent();
        }
    }

    /**
     * The SDK controls' time to live is over: the default controls apply again, and a running
     * location source restarts with them.
     */
    public void onBatchDurationTTLExpired() {
        HTLog.i(TAG, "SDKControls TTL expired, default controls apply");
        sdkControls = SDKControls.getDefaultControls();
        if (serviceManager.isLocationServiceRunning()) {
            // Restarted with the current mock flag so the same kind of source runs again, now
            // under the default controls.
            serviceManager.startLocationService(userPreferences.isMockTracking());
        }
    }

    /**
     * Arms the start-service alarm while tracking and cancels it otherwise.
     */
    public void setStartServiceAlarm() {
        if (isTracking()) {
            // AlarmManager.set is one-shot: the alarm fires once, about 15 minutes on, and recurs
            // only if this method is called again. Setting it again replaces the pending alarm.
            setAlarm(ACTION_START_SERVICE_ALARM, START_SERVICE_ALARM_INTERVAL_MS);
        } else {
            cancelAlarm(ACTION_START_SERVICE_ALARM);
        }
    }

    public void setStopTimeoutAlarm() {
        setAlarm(ACTION_STOP_TIMEOUT_ALARM, STOP_TIMEOUT_MS);
    }

    public void cancelStopTimeoutAlarm() {
        cancelAlarm(ACTION_STOP_TIMEOUT_ALARM);
    }

    /**
     * After an alarm: while tracking, a location source that is not running (e.g. the process was
     * restarted) is started again.
     */
    public void handleIntent(Intent intent) {
        // Any other action, including the stop-timeout alarm, is ignored here. A running source is
        // left alone, and this method does not re-arm the alarm.
        if (intent != null && ACTION_START_SERVICE_ALARM.equals(intent.getAction())
                && isTracking() && !serviceManager.isLocationServiceRunning()) {
            HTLog.i(TAG, "Restarting location updates after alarm");
            serviceManager.startLocationService(userPreferences.isMockTracking());
        }
    }

    private PendingIntent alarmIntent(String action) {
        Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
        intent.setAction(action);
        // Both alarms share request code 0 but have different actions, so each gets its own
        // PendingIntent, and cancelAlarm matches the one with the same action.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private void setAlarm(String action, long delayMs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Elapsed-realtime wakeup counts time spent in sleep and wakes the device. Example:
            // setStopTimeoutAlarm at elapsed 1,000,000 ms fires at 1,300,000. With no
            // AlarmManager, no alarm is set and nothing reports it.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, alarmIntent(action));
        }
    }

    private void cancelAlarm(String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(action));
        }
    }
}
