// Stand-in for WebEngage (marketing analytics and push): accepts setup, events, the user, the push token and its push messages; shows nothing, nothing leaves the device.
package com.webengage.sdk.android;

import android.content.Context;
import android.os.Bundle;

import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.ArrayList;
import java.util.List;

public final class WebEngage {

    private static final WebEngage instance = new WebEngage();
    private static WebEngageConfig config;
    private static final List<PushNotificationCallbacks> pushCallbacks = new ArrayList<>();
    private static final List<InAppNotificationCallbacks> inAppCallbacks = new ArrayList<>();

    private final Analytics analytics = new Analytics();
    private final User user = new User();
    private String registrationId;

    private WebEngage() {
    }

    public static synchronized void engage(Context context, WebEngageConfig webEngageConfig) {
        config = webEngageConfig;
    }

    public static synchronized void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        pushCallbacks.add(callbacks);
    }

    public static synchronized void registerInAppNotificationCallback(InAppNotificationCallbacks callbacks) {
        inAppCallbacks.add(callbacks);
    }

    public static WebEngage get() {
        return instance;
    }

    public Analytics analytics() {
        return analytics;
    }

    public User user() {
        return user;
    }

    public synchronized void setRegistrationID(String registrationId) {
        this.registrationId = registrationId;
    }

    /** Takes a push message meant for WebEngage; the stand-in shows nothing for it. */
    public void receive(Bundle data) {
    }
}
