/*
 * Runs on the IntentService worker thread. Each intent that carries an activity name first makes
 * sure the library is set up, then passes the name with full confidence to the transmitter's
 * service manager on the main thread. Intents without an activity are logged and dropped.
 */
package com.dranetec.lib;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dranetec.lib.internal.common.logging.HTLog;

/**
 * Receives the user's activity from Play services' activity recognition (the extra "activity",
 * e.g. "still" or "automotive") and hands it to the service manager.
 */
public class ActivityRecognitionService extends IntentService {

    private static final String TAG = ActivityRecognitionService.class.getSimpleName();

    /** The recognised activity comes without a confidence, so it counts as certain. */
    private static final int CONFIDENCE = 100;

    public ActivityRecognitionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String activity = intent != null ? intent.getStringExtra("activity") : null;
        if (activity == null) {
            HTLog.w(TAG, "Activity update without an activity");
            return;
        }
        // The service can start before the app has set the library up. A null key leaves any
        // stored publishable key untouched, and a repeat call for the same application builds
        // nothing new.
        DraneTecImpl.getInstance().initialize(this, null);
        // Handled on the main thread, where the location fixes arrive too.
        final String recognised = activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DraneTecImpl.getInstance().transmitterClient.getServiceManager().onUserActivityChanged(recognised, CONFIDENCE);
            }
        });
    }
}
