package com.dranetec.lib.internal.consumer.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Told by ActionNavigator where a user's marker goes next.
 */
public interface ActionNavigatorCallback {

    /**
     * Move the user's marker to latLng over timeDuration ms; route is the user's route so far.
     */
    void moveToLocationWithTimeInterval(String userID, List<LatLng> route, LatLng latLng, long timeDuration);

    /**
     * The marker has reached the last known point.
     */
    void heroMarkerAnimationEnd(String userID, LatLng latLng);
}
