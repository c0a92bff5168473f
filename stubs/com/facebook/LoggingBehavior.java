// Stand-in for the Facebook SDK's LoggingBehavior: kinds of debug logging.
package com.facebook;

public enum LoggingBehavior {
    /**
     * Only APP_EVENTS here; the SDK's enum has more kinds.
     */
    APP_EVENTS
}
