package com.dranetec.lib;

import com.dranetec.lib.models.Action;

import java.util.List;

/**
 * Told by DraneTecMapFragment what happens on the map; override what you need (each method does
 * nothing here).
 */
public class MapFragmentCallback {

    /**
     * The status of a tracked action changed (also called with the first statuses the map
     * gets). actionIDs are the tracked actions, actions the same actions in that order.
     */
    public void onActionStatusChanged(List<String> actionIDs, List<Action> actions) {
    }

    /**
     * The call button on a user's card was tapped (after the dialer was opened).
     */
    public void onCallButtonClicked(DraneTecMapFragment draneTecMapFragment, String actionID) {
    }
}
