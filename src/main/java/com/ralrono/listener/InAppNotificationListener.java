package com.ralrono.listener;

import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;

/**
 * WebEngage in-app notification callbacks registered by RalronoApp. The app takes no action of its
 * own on in-app messages; WebEngage shows them.
 */
public class InAppNotificationListener implements InAppNotificationCallbacks {
}
