/*
 * An IntentService whose worker thread initializes the library singleton and reads the current
 * user id. It then fetches a push token from InstanceID for the GCM scope and posts the token,
 * user id, device id and message type to HTConstants.POST_REGISTRATION_TOKEN_URL through
 * NetworkManager. The outcome is only logged: nothing is stored and nothing is retried.
 */
package com.dranetec.lib;

import android.app.IntentService;
import android.content.Intent;

import com.dranetec.lib.internal.common.HTConstants;
import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.models.ErrorResponse;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Registers this install's push token with the tracking server for the current user (started
 * after a user is created and whenever the token is refreshed).
 */
public class RegistrationService extends IntentService {

    private static final String TAG = RegistrationService.class.getSimpleName();

    public RegistrationService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The singleton is initialized before anything is read from it, because this service can
        // be started on its own, e.g. on a token refresh, before the app has set up the library.
        DraneTecImpl.getInstance().initialize(this, null);
        String userId = DraneTecImpl.getInstance().getUserID();
        if (userId == null) {
            HTLog.w(TAG, "No user yet, push token not registered");
            return;
        }
        String token;
        try {
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread; an IOException drops the registration for this intent.
            token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM", null);
        } catch (IOException e) {
            HTLog.e(TAG, "Could not get push token: " + e.getMessage());
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("registration_id", token);
        body.addProperty("user_id", userId);
        body.addProperty("device_id", Utils.getDeviceId(this));
        body.addProperty("cloud_message_type", "GCM");
        // The tag lets NetworkManager.cancel stop this request; both callbacks only log.
        NetworkManager.getInstance(this).post(HTConstants.POST_REGISTRATION_TOKEN_URL, body, JsonObject.class,
                HTConstants.POST_REGISTRATION_TOKEN_TAG, new NetworkManager.NetworkCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        HTLog.i(TAG, "Push token registered");
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        HTLog.e(TAG, "Push token registration failed: " + errorResponse.getErrorMessage());
                    }
                });
    }
}
