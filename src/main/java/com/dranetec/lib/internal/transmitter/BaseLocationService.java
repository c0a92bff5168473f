/*
 * Base of the location sources: holds the context, preferences, Google API client, service manager
 * and SDK controls handed in by whoever builds a source, and leaves starting and stopping updates
 * to each subclass.
 */
package com.dranetec.lib.internal.transmitter;

import android.content.Context;

import com.dranetec.lib.DraneTecServiceManager;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.SDKControls;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A source of the tracked user's locations (the fused provider, or replayed mock points). Each
 * fix goes to the service manager.
 */
public abstract class BaseLocationService {

    protected Context context;
    protected UserPreferences userPreferences;
    /**
     * Stored as given; this class neither connects nor checks it, so a subclass that needs it
     * connected must see to that itself.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected DraneTecServiceManager draneTecServiceManager;
    protected SDKControls sdkControls;

    public BaseLocationService(Context context, UserPreferences userPreferences, GoogleApiClient googleApiClient,
                               DraneTecServiceManager draneTecServiceManager, SDKControls sdkControls) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.mGoogleApiClient = googleApiClient;
        this.draneTecServiceManager = draneTecServiceManager;
        this.sdkControls = sdkControls;
    }

    public abstract void startUpdates();

    public abstract void stopUpdates();
}
