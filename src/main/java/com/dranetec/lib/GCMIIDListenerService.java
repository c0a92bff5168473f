package com.dranetec.lib;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.dranetec.lib.internal.common.logging.HTLog;

/**
 * Restarts the GCM token registration whenever the instance ID token is refreshed.
 */
public class GCMIIDListenerService extends InstanceIDListenerService {

    private static final String TAG = GCMIIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        HTLog.i(TAG, "onTokenRefresh called to refresh GcmToken registration");
        // The refresh only starts RegistrationService; the registration itself runs there, not in
        // this callback.
        Intent intent = new Intent(this, RegistrationService.class);
        startService(intent);
    }
}
