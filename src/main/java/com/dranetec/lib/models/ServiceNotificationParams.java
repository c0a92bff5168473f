/*
 * Carries three values for the tracking notification; the constructor fixes all of them and they
 * are only read back through getters.
 */
package com.dranetec.lib.models;

/**
 * What the persistent notification shows while the user is tracked: a title, a text and a small
 * icon (a drawable resource; 0 keeps the library's own). Null texts keep the library's own.
 */
public class ServiceNotificationParams {

    private String contentTitle;
    private String contentText;
    private int smallIcon;

    public ServiceNotificationParams(String contentTitle, String contentText, int smallIcon) {
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        // smallIcon is a resource id, and 0 is never a valid one, so 0 serves as the marker for
        // keeping the default icon.
        this.smallIcon = smallIcon;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public int getSmallIcon() {
        return smallIcon;
    }
}
