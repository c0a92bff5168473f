// Stand-in for Hotline's HotlineNotificationConfig: how Hotline's chat notifications would look.
package com.freshdesk.hotline;

/**
 * Each setter stores its value and returns this for chaining, but nothing here reads the values
 * back, so they shape no notification.
 */
public final class HotlineNotificationConfig {

    private boolean soundEnabled;
    private int smallIcon;
    private int largeIcon;
    private boolean launchDeepLinkTarget;
    private String activityOnFinish;
    private String channelId;
    private int priority;

    public HotlineNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        return this;
    }

    public HotlineNotificationConfig setSmallIcon(int resId) {
        smallIcon = resId;
        return this;
    }

    public HotlineNotificationConfig setLargeIcon(int resId) {
        largeIcon = resId;
        return this;
    }

    public HotlineNotificationConfig launchDeepLinkTargetOnNotificationClick(boolean launch) {
        launchDeepLinkTarget = launch;
        return this;
    }

    public HotlineNotificationConfig launchActivityOnFinish(String activityClassName) {
        activityOnFinish = activityClassName;
        return this;
    }

    public HotlineNotificationConfig setNotificationChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public HotlineNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
