// Stand-in for Google Play services' ActivityRecognition: the activity recognition API (b).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {

    public static final Api API = new Api("ActivityRecognition.API");

    /** The activity recognition API. */
    public static final ActivityRecognitionApi b = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }
}
