// Stand-in for Google Play services' activity recognition: sends each registered PendingIntent the device's activity (device.json, extra "activity") once on the main thread, unless it is removed first.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class ActivityRecognitionApi {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<PendingIntent, Runnable> pending = new HashMap<>();

    ActivityRecognitionApi() {
    }

    /** Requests activity updates. */
    public synchronized void a(final GoogleApiClient client, long detectionIntervalMs, final PendingIntent callbackIntent) {
        FusedLocationProviderApi.requireConnected(client);
        cancel(callbackIntent);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                synchronized (ActivityRecognitionApi.this) {
                    if (pending.get(callbackIntent) != this) {
                        return;
                    }
                    pending.remove(callbackIntent);
                }
                Intent result = new Intent();
                // The activity is sent once as a plain string extra, and the detection interval is
                // ignored, while Play services keeps sending ActivityRecognitionResult intents at
                // about that interval.
                result.putExtra("activity", DeviceSettings.activity());
                try {
                    callbackIntent.send(client.getContext(), 0, result);
                } catch (PendingIntent.CanceledException ignored) {
                }
            }
        };
        pending.put(callbackIntent, delivery);
        mainHandler.post(delivery);
    }

    /** Removes activity updates. */
    public synchronized void a(GoogleApiClient client, PendingIntent callbackIntent) {
        FusedLocationProviderApi.requireConnected(client);
        cancel(callbackIntent);
    }

    private void cancel(PendingIntent callbackIntent) {
        Runnable delivery = pending.remove(callbackIntent);
        if (delivery != null) {
            mainHandler.removeCallbacks(delivery);
        }
    }
}
