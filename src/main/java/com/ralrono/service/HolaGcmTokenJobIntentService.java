/*
 * Fetches the GCM instance ID token in background work and hands it to Hotline, to i.a(), to
 * WebEngage and to the app's server. startTokenRefresh enqueues the work under job id 1004.
 * onHandleWork injects requestQueue and prefs, fetches the token and passes it on, and
 * registerTokenOnServer then POSTs it. A "Success" status in the reply sets both registration
 * flags in prefs. onStopCurrentWork cancels pending requests tagged with this service.
 */
package com.ralrono.service;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsflyer.i;
import com.freshdesk.hotline.Hotline;
import com.google.android.gms.iid.InstanceID;
import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.webengage.sdk.android.WebEngage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: <Service for getting Instance token id for GCM>
 */
@SuppressWarnings("Guava")
public class HolaGcmTokenJobIntentService extends JobIntentService {

    /**
     * Set by the inject call in onHandleWork; null until it runs.
     */
    protected ApiClient requestQueue;

    /**
     * Set together with requestQueue by injection; the success listener writes the registration
     * flags through it.
     */
    protected AppPreferences prefs;

    public static void startTokenRefresh(Context context, Intent intent) {
        // JobIntentService expects the same job id for every enqueue of one service class, so 1004
        // must stay fixed.
        enqueueWork(context, HolaGcmTokenJobIntentService.class, 1004, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // Injection must come first, because registerTokenOnServer and its listener use
            // requestQueue and prefs.
            RalronoApp.getInstance().getAppComponent().inject(this);
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken is a blocking network call with the sender id from resources and scope
            // "GCM"; onHandleWork runs on a background thread, so it can block here.
            @SuppressWarnings("SpellCheckingInspection") String token = instanceID.getToken(getString(R.string.gcm_app_id), "GCM", null);

            if (token != null) {
                Hotline hotline = Hotline.getInstance(this);
                hotline.updateGcmRegistrationToken(token);

                i.a().b(getApplicationContext(), token);
                WebEngage.get().setRegistrationID(token);

                registerTokenOnServer(token);
            }
        } catch (Exception ex) {
            // Any exception, including a failed token fetch, ends the work with only a log entry
            // and leaves the registration flags unchanged.
            Logger.error(HolaGcmTokenJobIntentService.this.getClass().getName(), "Failed to complete token refresh");
        }
    }

    private void registerTokenOnServer(final String token) {
        // A token that isValidText rejects causes no request to be sent.
        if (AppUtils2.isValidText(token)) {
            Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // optString returns "" when status is missing, so no exception occurs and the
                    // flags stay unset; the comparison ignores case, so "success" also counts.
                    if (response.optString("status").equalsIgnoreCase("Success")) {
                        prefs.put("isRegisteredOnServerWithoutLogin", true);
                        prefs.put("isRegisteredOnServer", true);
                    }
                }
            };

            Response.ErrorListener mErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(getClass().getName(), String.valueOf(error.getMessage()));
                }
            };

            // This relative path is passed only to addCommonJsonParams; the request itself uses
            // the full "api/users/devices_v2.json" address.
            final String URL = "users/devices_v2.json";
            JSONObject jsonObject = null;

            // On a JSONException the request is still sent with whatever jsonObject holds at that
            // point.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("registration_id", token);
                // The user id comes from the "UserId" preference.
                jsonObject.put("user_id", AppPreferences.getInstance(this).get("UserId"));
                jsonObject.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                jsonObject = AppUtils2.addCommonJsonParams(getApplicationContext(), jsonObject, URL);
            } catch (JSONException exception) {
                Logger.error(this.getClass().getName(), String.valueOf(exception.getMessage()), exception);
            }

            // Method 1 is Volley's POST; the service is passed as the request tag that
            // onStopCurrentWork cancels by.
            requestQueue.makeJsonRequest(1, com.ralrono.utils.ApiKeys.baseUrl() + "api/users/devices_v2.json", null, jsonObject, mListener, mErrorListener, this);
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        // Returning true asks JobIntentService to reschedule this work after the stop.
        requestQueue.cancelPendingRequests(this);
        return true;
    }

    @Override
    public void onDestroy() {
        // The service ends as soon as onHandleWork returns, before the server answers; the
        // registration request is left to finish so its answer can set the flags.
        super.onDestroy();
    }
}
