/*
 * Gives null-tolerant access to the names and addresses of an action's started and completed
 * places. Each public method picks a place and passes it to one shared helper, so a missing action
 * or place yields null instead of throwing.
 */
package com.dranetec.lib.internal.consumer.utils;

import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.Place;

/**
 * Names and addresses of an action's places; null when the action or the place has none.
 */
public class ActionUtils {

    public static String getCompletedPlaceAddress(Action action) {
        // A place with a null address also yields null.
        return action == null ? null : address(action.getCompletedPlace());
    }

    public static String getCompletedPlaceName(Action action) {
        return action == null ? null : name(action.getCompletedPlace());
    }

    public static String getStartedPlaceAddress(Action action) {
        return action == null ? null : address(action.getStartedPlace());
    }

    public static String getStartedPlaceName(Action action) {
        return action == null ? null : name(action.getStartedPlace());
    }

    private static String address(Place place) {
        return place == null ? null : place.getAddress();
    }

    private static String name(Place place) {
        return place == null ? null : place.getName();
    }
}
