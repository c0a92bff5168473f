package com.dranetec.lib.internal.consumer.models;

import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.models.DraneTecLocation;

import java.util.Date;
import java.util.List;

public class ActionNavigator {

    public static final int NAVIGATION_INTERVAL = 5000; // time interval to navigate to each GPX log
    private static final String TAG = ActionNavigator.class.getSimpleName();

    /**
     * Created without a Looper argument, so it is bound to the constructing thread's Looper. It
     * only carries the scheduled navigation steps, which lets stopNavigationToNextLog clear them
     * without touching the animation posts on mHandler.
     */
    private Handler navigationHandler = new Handler();
    private Handler mHandler;
    private String userID;
    private List<LatLng> latLngList;
    private GPXLogList gpxLogList;
    private GPXLog lastLog; // last GPX log picked for navigation
    private ActionNavigatorCallback callback; // callback to notify about marker movement

    public String getUserID() {
        return userID;
    }

    /**
     * Constructor for ActionNavigator
     *
     * @param userID   User identifier
     * @param callback Callback to send location related events to
     * @param handler  Handler on which animation calls are posted
     */
    public ActionNavigator(String userID, ActionNavigatorCallback callback, Handler handler) {
        this.userID = userID;
        this.mHandler = handler;
        gpxLogList = new GPXLogList();
        this.callback = callback;
    }

    /**
     * Parses given encoded polyline using the utility class and starts navigation over the resulting GPX logs
     *
     * @param polyline Encoded string format
     * @param location Current DraneTecLocation of the User
     */
    public void processTimeAwarePolyline(String polyline, final DraneTecLocation location) {

        List<GPXLog> decodedPolylineList = TimeAwarePolylineUtils.getDecodedPolyline(polyline);
        // The decoded polyline is merged with stored logs and the live location only when this
        // navigator tracks the signed-in SDK user. For any other user the decoded list is used
        // unchanged.
        if (!HTTextUtils.isEmpty(DraneTec.getUserId()) && userID.equalsIgnoreCase(DraneTec.getUserId())) {
            if (gpxLogList.gpsLogs.isEmpty()) {
                gpxLogList.gpsLogs = decodedPolylineList;
            } else {
                // An empty decoded list leaves the stored logs untouched.
                if (decodedPolylineList.size() > 0) {
                    GPXLog log = decodedPolylineList.get(decodedPolylineList.size() - 1);
                    Date logDate = log.getDate();
                    Date endDate = gpxLogList.gpsLogs.get(gpxLogList.gpsLogs.size() - 1).getDate();
                    if (endDate.compareTo(logDate) > 0) {
                        // Stored logs are newer than the polyline; append the newer ones.
                        List<GPXLog> gpxLogs = gpxLogList.getGPXLogs(logDate);
                        // The first returned log is dropped only when more follow it; a single
                        // returned log is kept.
                        if (gpxLogs.size() > 1) {
                            gpxLogs.remove(0);
                        }
                        decodedPolylineList.addAll(gpxLogs);
                    }
                    gpxLogList.gpsLogs = decodedPolylineList;
                }
            }
            if (location != null) {
                Date date = DateTimeUtility.getFormattedDate(location.getRecordedAt());
                // Seeds an empty list with the current location. The strict comparison below then
                // keeps it from being added twice.
                if (gpxLogList.gpsLogs.isEmpty()) {
                    gpxLogList.gpsLogs.add(new GPXLog(location.getLatLng(), date));
                }
                Date endDate = gpxLogList.gpsLogs.get(gpxLogList.gpsLogs.size() - 1).getDate();
                // Append the current location if it is newer than the last stored log
                if (date.compareTo(endDate) > 0) {
                    gpxLogList.gpsLogs.add(new GPXLog(location.getLatLng(), date));
                }
                // From here decodedPolylineList and gpxLogList.gpsLogs are the same list object.
                decodedPolylineList = gpxLogList.gpsLogs;
            }
        }
        if (decodedPolylineList.size() > 0) {
            gpxLogList.setTimedLocations(decodedPolylineList);

            long latestTimeStamp = decodedPolylineList.get(decodedPolylineList.size() - 1).getDate().getTime();
            List<GPXLog> gpxLogs = gpxLogsForNavigation(latestTimeStamp);
            latLngList = TimeAwarePolylineUtils.getLatLngList(gpxLogList.getFromLocations());
            if (gpxLogs.size() != 0) {
                // Cancels pending steps first, so only one step chain runs at a time.
                stopNavigationToNextLog();
                navigateToNextLog(gpxLogs, timeIntervalForGPXLogs(gpxLogs), 0);
            } else {
                HTLog.i(TAG, "No GPXlogs available for current navigation");
            }
        } else {
            HTLog.i(TAG, "No GPXlogs available");
        }
    }

    /**
     * Navigates to the GPX log at the given index and schedules itself for the next one
     * after the given interval. Does the following:
     * - Move to the current GPX Log
     * - Call callback for Location Changed
     * - Check if there are more GPX Logs; set Runnable with current list and next GPX Log
     *
     * @param gpsLogs       List of GPS Logs for the current navigation
     * @param currentIndex  Index of the current log
     * @param interval      Time interval in milliseconds between each GPX log displays
     */
    public void navigateToNextLog(List<GPXLog> gpsLogs, int interval, int currentIndex) {
        // Each step schedules the next, so a list of n logs ends with heroMarkerAnimationEnd one
        // interval after the last log is shown. The parameter order is (interval, currentIndex),
        // not the javadoc order.
        if (currentIndex < gpsLogs.size()) { // Check if current index is lesser than the size of the list
            // Move to current GPX Log; and call callback for Location Changed
            GPXLog gpsLog = gpsLogs.get(currentIndex);
            // lastLog is updated even when the log is not animated, so the next
            // gpxLogsForNavigation starts from this log.
            lastLog = gpsLog;
            // if callback is set, send the event
            if (callback != null && isValidGPXLog(gpsLog)) {
                callAnimation(gpsLog, interval);
            } else {
                HTLog.e(TAG, "Error occurred while navigateToLogs: GPXLog is not valid!");
            }
            // Schedule navigation for next GPX Log
            scheduleNavigationToNextLog(gpsLogs, currentIndex + 1, interval);

        } else {
            if (callback != null) {
                GPXLog log = gpsLogs.get(gpsLogs.size() - 1);
                LatLng latLng = new LatLng(log.getLat(), log.getLng());
                callback.heroMarkerAnimationEnd(userID, latLng);
            }
        }
    }

    /**
     * Run call to navigate to next GPX Log at an interval
     *
     * @param gpsLogs List of GPS Logs for the current navigation
     * @param index  Index of the next log
     * @param interval Time interval in milliseconds
     */
    private void scheduleNavigationToNextLog(final List<GPXLog> gpsLogs, final int index, final int interval) {
        // Navigate to next log
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                navigateToNextLog(gpsLogs, interval, index);
            }
        };
        // Runs after the delay on navigationHandler. stopNavigationToNextLog removes it if it has
        // not run yet.
        navigationHandler.postDelayed(runnable, interval);
    }

    private void callAnimation(final GPXLog location, final long timeDuration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                logPointDisplayed(location);
                // latLngList is read when this runnable runs, so it reflects the latest
                // processTimeAwarePolyline call, not the one that posted it.
                callback.moveToLocationWithTimeInterval(
                        userID,
                        latLngList,
                        new LatLng(location.getLat(), location.getLng()),
                        timeDuration);
            }
        });
    }

    private void logPointDisplayed(GPXLog gpxLog) {
        String log = "Point displayed:" +
                " User " + userID +
                ", Display time " + DateTimeUtility.getCurrentTime() +
                ", Recorded at " + DateTimeUtility.getFormattedTime(gpxLog.getDate()) +
                ", Agent Android, Server Production";
        HTLog.a(log);
    }

    /**
     * Returns GPXLogs for current navigation
     *
     * @param latestTimeStamp Timestamp of latest GPXLog in list received from back-end
     */
    private List<GPXLog> gpxLogsForNavigation(long latestTimeStamp) {
        // With no previous step, navigation starts one NAVIGATION_INTERVAL before the newest log,
        // e.g. latest 100000 ms gives a start of 95000 ms.
        Date date = lastLog != null
                ? lastLog.getDate()
                : new Date(latestTimeStamp - NAVIGATION_INTERVAL);

        return gpxLogList.getGPXLogs(date);

    } // gpxLogsForNavigation()

    /**
     * Returns the time interval to be used to convert each GPXLog point for current navigation
     *
     * @param gpxLogs GPXLogs for current navigation
     * @return Time Interval to be used for each point in milliseconds
     */
    private int timeIntervalForGPXLogs(List<GPXLog> gpxLogs) {

        int count = gpxLogs.size();
        int interval = NAVIGATION_INTERVAL;
        // Spreads the count - 1 gaps over NAVIGATION_INTERVAL using integer division. For example,
        // 5 logs give 1250 ms and 4 logs give 1666 ms. One or two logs use the full 5000 ms.
        if (count > 2) {
            interval = NAVIGATION_INTERVAL / (count - 1);
        }
        return interval;

    } // timeIntervalForGPXLogs()

    /**
     * Checks current GPXLog against last GPXLog
     * @param currentGPXLog GPXLog to be validated
     * @return true / false
     */
    private boolean isValidGPXLog(GPXLog currentGPXLog) {

        return lastLog == null
                || lastLog.getDate() != null
                || ((currentGPXLog.getDate().getTime() - lastLog.getDate().getTime()) >= 0);

    } // isValidGPXLog()

    /**
     * Only scheduled steps are cancelled; animations already posted to mHandler still run.
     */
    public void stopPollers() {
        stopNavigationToNextLog();
    }

    private void stopNavigationToNextLog() {
        if(navigationHandler != null)
            navigationHandler.removeCallbacksAndMessages(null);
    }
}
