/*
 * Replays a queue of timestamped GPX points stored in user preferences as location updates, one
 * per handler callback. startUpdates reports automotive activity, then schedules the head point at
 * its own time. Each callback takes the head point off the queue, forwards it through a validity
 * filter to the service manager, stores the shortened queue and schedules the next point. When the
 * queue runs out, it records a stationary stop, logs a stop event and sets the service alarm.
 * stopUpdates cancels any pending callback.
 */
package com.dranetec.lib;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.transmitter.BaseLocationService;
import com.dranetec.lib.internal.transmitter.controls.SDKControls;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.models.DraneTecLocation;

import java.util.Date;

public class MockLocationService extends BaseLocationService {


    private static final String TAG = MockLocationService.class.getSimpleName();
    /**
     * Built with no Looper argument, so it posts to the thread that constructs this service; every
     * replayed point runs there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handleNextLocation();
        }
    };

    MockLocationService(Context context, UserPreferences userPreferences, GoogleApiClient googleApiClient, DraneTecServiceManager draneTecServiceManager, SDKControls sdkControls) {
        super(context, userPreferences, googleApiClient, draneTecServiceManager, sdkControls);

    }

    @Override
    public void startUpdates() {
        // Marks the user as automotive with confidence 100 before the first simulated point is
        // delivered.
        DraneTecImpl.getInstance().transmitterClient.getServiceManager().onUserActivityChanged("automotive", 100);
        scheduleNextTimer();
    }

    /**
     * Waits until the time of the next mock location, or handles it right away if that time has passed.
     */
    private void scheduleNextTimer() {
        MockLocations data = userPreferences.getMockLocations();
        if (data != null && data.coordinates != null && data.coordinates.size() > 0) {
            // Delay until the first point's timestamp. A zero or negative delay means the point is
            // due, so it is handled on the next handler pass. Several past-due points are replayed
            // back to back through the handler.
            long diff = data.coordinates.get(0).getDate().getTime() - new Date().getTime();
            if(diff > 0) {
                handler.postDelayed(runnable, diff);
            } else {
                handler.post(runnable);
            }
        }
    }

    private void handleNextLocation() {
        MockLocations data = userPreferences.getMockLocations();
        if (data != null && data.coordinates != null && data.coordinates.size() > 0) {

            // Always takes the earliest remaining point, so points replay in list order.
            GPXLog log = data.coordinates.remove(0);

            onLocationChanged(log.getLocation("Simulate"), DateTimeUtility.getFormattedTime(log.getDate()));

            // Runs after the last point only: the user becomes stationary and a stop is created at
            // that final position.
            if (data.coordinates.size() == 0) {
                userPreferences.setLastRecordedActivity("stationary", 100);
                DraneTecStop userStop = new DraneTecStop(new DraneTecLocation(log.getLocation("Simulate"))).updateStartTimeoutExpired();
                userPreferences.setUserStop(userStop);
                DraneTecImpl.getInstance().eventsManager.logStopStartedEvent(userStop);
                DraneTecImpl.getInstance().transmitterClient.setStartServiceAlarm();

            }

            // scheduleNextTimer reads the queue back from preferences, so the shortened list is
            // stored first; once it is empty, no further callback is posted.
            userPreferences.setMockLocations(data);

            scheduleNextTimer();

        }
    }


    private void onLocationChanged(Location location, String timestamp) {
        // Either coordinate being exactly zero is treated as invalid, so a point with latitude 0
        // on the equator is logged and dropped.
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            // Simulated points are still dropped when mock locations are disabled in preferences
            // and the location is flagged as mock.
            if (!userPreferences.isMockLocationEnabled() && DraneTecUtils.isMockLocation(location)) {
                Log.e(TAG, "Mock Location Removed: " + location);
                HTLog.e(TAG, "Mock Location Removed: " + location);
                return;
            }
            HTLog.i(TAG, "Location Changed: " + location.toString());
            draneTecServiceManager.onLocationChanged(location, location.getProvider(), timestamp);
        } else {
            HTLog.e(TAG, "Invalid Location received in onLocationChanged: " + (location != null ? location.toString() : "null"));
        }
    }

    @Override
    public void stopUpdates() {
        // A null token removes every pending callback and message; the stored queue is kept, so a
        // later startUpdates resumes from its head.
        handler.removeCallbacksAndMessages(null);
    }
}
