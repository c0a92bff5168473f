// Stand-in for Google Play services' fused location provider: hands each requesting listener the device's one fixed position (device.json) on the main thread, unless it is removed first.
package com.google.android.gms.location;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Runnable> pending = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Requests location updates; the listener gets the device's position. */
    public synchronized void a(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        requireConnected(client);
        cancel(listener);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                synchronized (FusedLocationProviderApi.this) {
                    if (pending.get(listener) != this) {
                        return;
                    }
                    pending.remove(listener);
                }
                // The request is ignored and the listener gets one fix only, while Play services
                // keeps sending fixes at the requested interval until updates are removed.
                listener.onLocationChanged(DeviceSettings.location());
            }
        };
        pending.put(listener, delivery);
        mainHandler.post(delivery);
    }

    /** Removes location updates: the listener hears nothing more. */
    public synchronized void a(GoogleApiClient client, LocationListener listener) {
        requireConnected(client);
        cancel(listener);
    }

    private void cancel(LocationListener listener) {
        Runnable delivery = pending.remove(listener);
        if (delivery != null) {
            mainHandler.removeCallbacks(delivery);
        }
    }

    static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.d()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
