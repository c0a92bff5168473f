/*
 * Default answers to the display questions DraneTecMapFragment asks for each tracked action. Every
 * method ignores its fragment and actionID arguments and returns a constant. A subclass can
 * override only the questions it wants answered differently, and can give a different answer for
 * each action ID.
 */
package com.dranetec.lib;

import android.content.Context;

/**
 * Decides what DraneTecMapFragment shows for each tracked action; override to change it. By
 * default the cards show the action's detail, the user's info and call button and, once done,
 * the summary, with the server's status texts.
 */
public class DraneTecMapAdapter {

    private Context context;

    /**
     * DraneTecMapFragment builds one of these with its own context in onCreateView, but only when
     * setHTMapAdapter was not called before the view was created.
     */
    public DraneTecMapAdapter(Context context) {
        this.context = context;
    }

    public boolean showCallButtonForActionID(DraneTecMapFragment draneTecMapFragment, String actionID) {
        return true;
    }

    /**
     * Whether the user may not change the action's expected place from the map.
     */
    public boolean disableEditExpectedPlaceForActionID(DraneTecMapFragment draneTecMapFragment, String actionID) {
        return false;
    }

    public boolean showActionSummaryForActionID(DraneTecMapFragment draneTecMapFragment, String actionID) {
        return true;
    }

    public boolean showUserInfoForActionID(DraneTecMapFragment draneTecMapFragment, String actionID) {
        return true;
    }

    public boolean showActionDetailForActionID(DraneTecMapFragment draneTecMapFragment, String actionID) {
        return true;
    }

    /**
     * Live location sharing view: compact half-width cards, one per user, with the own user
     * worded "You".
     */
    public boolean enableLiveLocationSharingView() {
        // The fragment reads this on every update. When the answer differs from the kind of card
        // adapter in use, the fragment replaces that adapter.
        return false;
    }

    /**
     * Status text to show instead of actionStatus (the server's); null keeps the server's.
     */
    public String getActionStatusForActionID(DraneTecMapFragment draneTecMapFragment, String actionID, String actionStatus) {
        return null;
    }
}
