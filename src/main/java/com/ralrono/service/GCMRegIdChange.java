package com.ralrono.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.Logger;

/**
 * Reacts to an Instance ID token rotation by re-running the token registration job.
 */
public class GCMRegIdChange extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // The flag is cleared first, so the device counts as unregistered until the job's server
        // call succeeds and sets it back to true.
        AppPreferences.getInstance(this).put("isRegisteredOnServer", false);

        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        try {
            // If enqueueing throws, the error is only logged and the flag stays false.
            HolaGcmTokenJobIntentService.startTokenRefresh(this, new Intent());
        } catch (Throwable th) {
            Logger.error("MyInstanceIdService", "onTokenRefresh: Couldn't get the refreshed token.", th);
        }
    }
}
