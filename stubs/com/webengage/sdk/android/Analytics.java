// Stand-in for WebEngage's Analytics: accepts events and screen names; nothing leaves the device.
package com.webengage.sdk.android;

import java.util.Map;

public final class Analytics {

    Analytics() {
    }

    public void track(String eventName, Map<String, Object> attributes) {
    }

    public void screenNavigated(String screenName) {
    }
}
