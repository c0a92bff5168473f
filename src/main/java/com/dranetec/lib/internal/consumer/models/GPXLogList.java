/*
 * Holds one user's route as a list of GPXLog points and returns either all of it or the part from
 * a given time on.
 */
package com.dranetec.lib.internal.consumer.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The timed points of one user's route, oldest first.
 */
public class GPXLogList {

    /** Never null; ActionNavigator reads and replaces it directly. */
    List<GPXLog> gpsLogs = new ArrayList<GPXLog>();

    public GPXLogList() {
    }

    /**
     * The points recorded at or after the date, in order, as a new list.
     */
    public List<GPXLog> getGPXLogs(Date date) {
        List<GPXLog> logs = new ArrayList<GPXLog>();
        for (GPXLog log : gpsLogs) {
            // A null date returns every point. When a date is given, points without a date are
            // left out. The result is a new list the caller may change.
            if (date == null || (log.getDate() != null && log.getDate().compareTo(date) >= 0)) {
                logs.add(log);
            }
        }
        return logs;
    }

    /**
     * Replaces the route; null clears it.
     */
    public void setTimedLocations(List<GPXLog> timedLocations) {
        // The list passed in is kept, not copied, so the caller's later changes show here.
        gpsLogs = timedLocations != null ? timedLocations : new ArrayList<GPXLog>();
    }

    /**
     * The whole route, from its first point.
     */
    public List<GPXLog> getFromLocations() {
        // Unlike getGPXLogs, this returns the live list itself.
        return gpsLogs;
    }
}
