// Stand-in for WebEngage's in-app notification callbacks: what an app registers to hear about in-app messages (the stand-in shows none, so none are called).
package com.webengage.sdk.android.callbacks;

public interface InAppNotificationCallbacks {
}
