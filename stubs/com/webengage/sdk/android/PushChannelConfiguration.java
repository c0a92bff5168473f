// Stand-in for WebEngage's PushChannelConfiguration: the notification channel its pushes would use.
package com.webengage.sdk.android;

/**
 * In this stub build copies the builder's values into final fields that nothing reads back; a
 * setter never called leaves null, 0 or false, and each later build snapshots the builder's values
 * at that moment.
 */
public final class PushChannelConfiguration {

    private final String name;
    private final String description;
    private final int importance;
    private final int lightColor;
    private final int lockScreenVisibility;
    private final boolean showBadge;
    private final boolean vibration;

    private PushChannelConfiguration(Builder b) {
        name = b.name;
        description = b.description;
        importance = b.importance;
        lightColor = b.lightColor;
        lockScreenVisibility = b.lockScreenVisibility;
        showBadge = b.showBadge;
        vibration = b.vibration;
    }

    public static final class Builder {
        private String name;
        private String description;
        private int importance;
        private int lightColor;
        private int lockScreenVisibility;
        private boolean showBadge;
        private boolean vibration;

        public Builder setNotificationChannelName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNotificationChannelDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setNotificationChannelImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public Builder setNotificationChannelLightColor(int color) {
            this.lightColor = color;
            return this;
        }

        public Builder setNotificationChannelLockScreenVisibility(int visibility) {
            this.lockScreenVisibility = visibility;
            return this;
        }

        public Builder setNotificationChannelShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        public Builder setNotificationChannelVibration(boolean vibration) {
            this.vibration = vibration;
            return this;
        }

        public PushChannelConfiguration build() {
            return new PushChannelConfiguration(this);
        }
    }
}
