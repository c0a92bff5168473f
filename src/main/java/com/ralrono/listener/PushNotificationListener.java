package com.ralrono.listener;

import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

/**
 * WebEngage push notification callbacks registered by RalronoApp. The app takes no action of its
 * own on WebEngage pushes; WebEngage shows and opens them.
 */
public class PushNotificationListener implements PushNotificationCallbacks {
}
