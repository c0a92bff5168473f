/*
 * Turns a time-aware polyline string into GPXLog points, and those into LatLng lists for the map.
 * getDecodedPolyline pulls values three at a time through nextValue, which advances a shared
 * cursor. Each triple is added to running totals because every value after the first is a delta.
 */
package com.dranetec.lib.internal.consumer.utils;

import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Decodes a time aware polyline: the encoded-polyline number format (5 bit chunks offset by 63)
 * holding triples of latitude and longitude in 1e-5 degrees and Unix time in seconds, each a delta
 * from the previous point's value.
 */
public class TimeAwarePolylineUtils {

    /**
     * The points with their times, oldest first; an empty (mutable) list for null or empty text.
     * A trailing incomplete triple is dropped.
     */
    public static List<GPXLog> getDecodedPolyline(String polyline) {
        List<GPXLog> logs = new ArrayList<GPXLog>();
        if (HTTextUtils.isEmpty(polyline)) {
            return logs;
        }
        // Running sums of latitude, longitude and time. Starting at zero makes the first triple
        // absolute.
        long[] values = new long[3];
        // A one-element array lets nextValue move the cursor for its caller.
        int[] index = {0};
        int length = polyline.length();
        while (index[0] < length) {
            Long lat = nextValue(polyline, index);
            Long lng = nextValue(polyline, index);
            Long time = nextValue(polyline, index);
            // Stops at the first incomplete triple and keeps every point decoded before it.
            if (lat == null || lng == null || time == null) {
                break;
            }
            values[0] += lat;
            values[1] += lng;
            values[2] += time;
            // The sums are divided back to degrees and seconds are turned into milliseconds: sums
            // 3870000, -12240000 and 60 give 38.7, -122.4 and Date(60000).
            logs.add(new GPXLog(values[0] / 1e5, values[1] / 1e5, new Date(values[2] * 1000L)));
        }
        return logs;
    }

    public static List<LatLng> getLatLngList(String polyline) {
        return getLatLngList(getDecodedPolyline(polyline));
    }

    public static List<LatLng> getLatLngList(List<GPXLog> logs) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        if (logs != null) {
            for (GPXLog log : logs) {
                // Keeps route order and drops the times.
                latLngs.add(new LatLng(log.getLat(), log.getLng()));
            }
        }
        return latLngs;
    }

    /**
     * Reads one signed value starting at index[0] and moves index[0] past it; null if the text
     * ends inside the value.
     */
    private static Long nextValue(String text, int[] index) {
        long result = 0;
        int shift = 0;
        int chunk;
        do {
            if (index[0] >= text.length()) {
                return null;
            }
            // Each character minus 63 gives a chunk. Its low 5 bits are data, and the 0x20 bit
            // means another chunk follows. For example, 'A' (65) gives 2, a single chunk.
            chunk = text.charAt(index[0]++) - 63;
            result |= (long) (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        // The low bit carries the sign: 2 gives +1, while '@' (64) gives 1, which decodes to ~0 =
        // -1.
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
