// Stand-in for Fabric, which starts crash-reporting kits: accepts them, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private static boolean initialized;

    private Fabric() {
    }

    public static synchronized void with(Context context, Crashlytics... kits) {
        initialized = true;
    }
}
