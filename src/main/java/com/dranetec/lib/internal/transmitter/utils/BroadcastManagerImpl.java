/*
 * Turns tracking events into in-app broadcasts. Each method builds an Intent whose action names
 * the event, puts the user id under the shared UserID key plus any payload, and sends it through
 * LocalBroadcastManager. Delivery stays inside the app's process, so only receivers registered
 * there with the exact action strings get these events.
 */
package com.dranetec.lib.internal.transmitter.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.models.DraneTecLocation;

public class BroadcastManagerImpl implements BroadcastManager {

    /**
     * Used only to fetch LocalBroadcastManager on each send; that manager is one per process, so
     * every call goes through the same instance.
     */
    private Context context;

    public BroadcastManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void userConnSuccessfulBroadcast(String userId) {
        // Action strings mix separators ('.' here, ':' for tracking, stop and action events), so
        // receivers must match each one exactly.
        Intent intent = new Intent("com.dranetec.UserConnectionSuccessfulIntent");
        intent.putExtra("com.dranetec:UserID", userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userCurrentLocationBroadcast(DraneTecLocation draneTecLocation, String userId) {
        Intent intent = new Intent("com.dranetec.UserCurrentLocationIntent");
        intent.putExtra("com.dranetec:UserID", userId);
        // This location key uses '.' where the others use ':'. putExtra compiles here only if
        // DraneTecLocation is Parcelable or Serializable.
        intent.putExtra("com.dranetec.UserCurrentLocation", draneTecLocation);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userTrackingStartedBroadcast(String userId) {
        Intent intent = new Intent("com.dranetec:onUserTrackingStartedIntent");
        intent.putExtra("com.dranetec:UserID", userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userTrackingEndedBroadcast(String userId) {
        Intent intent = new Intent("com.dranetec:onUserTrackingStoppedIntent");
        intent.putExtra("com.dranetec:UserID", userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userStopStartedBroadcast(String userId, DraneTecStop draneTecStop) {
        Intent intent = new Intent("com.dranetec:onUserStopStartedIntent");
        intent.putExtra("com.dranetec:UserID", userId);
        // Both stop events share this payload key, so one receiver can read started and ended
        // stops the same way.
        intent.putExtra("com.dranetec:UserGoefence", draneTecStop);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userStopEndedBroadcast(String userId, DraneTecStop draneTecStop) {
        Intent intent = new Intent("com.dranetec:onUserStopEndedIntent");
        intent.putExtra("com.dranetec:UserID", userId);
        intent.putExtra("com.dranetec:UserGoefence", draneTecStop);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userActionAssignedBroadcast(String userId, String actionId) {
        // Assigned and completed events carry the same two strings and differ only in their
        // action.
        Intent intent = new Intent("com.dranetec:onActionAssignedIntent");
        intent.putExtra("com.dranetec:UserID", userId);
        intent.putExtra("com.dranetec:ActionID", actionId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userActionCompletedBroadcast(String userId, String actionId) {
        Intent intent = new Intent("com.dranetec:onActionCompletedIntent");
        intent.putExtra("com.dranetec:UserID", userId);
        intent.putExtra("com.dranetec:ActionID", actionId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
