// Stand-in for WebEngage's push notification callbacks: what an app registers to hear about WebEngage pushes (the stand-in shows none, so none are called).
package com.webengage.sdk.android.callbacks;

public interface PushNotificationCallbacks {
}
