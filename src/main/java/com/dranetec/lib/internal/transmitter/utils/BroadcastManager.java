/*
 * The contract EventsManager uses to announce events. Each call carries the user id and, where
 * there is one, the stop, location or action id.
 */
package com.dranetec.lib.internal.transmitter.utils;

import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * Announces the tracked user's events to the app (see BroadcastManagerImpl).
 */
public interface BroadcastManager {

    void userConnSuccessfulBroadcast(String userId);

    /**
     * Here the location comes before the user id, unlike in the other methods.
     */
    void userCurrentLocationBroadcast(DraneTecLocation draneTecLocation, String userId);

    void userTrackingStartedBroadcast(String userId);

    void userTrackingEndedBroadcast(String userId);

    void userStopStartedBroadcast(String userId, DraneTecStop draneTecStop);

    void userStopEndedBroadcast(String userId, DraneTecStop draneTecStop);

    void userActionAssignedBroadcast(String userId, String actionId);

    void userActionCompletedBroadcast(String userId, String actionId);
}
