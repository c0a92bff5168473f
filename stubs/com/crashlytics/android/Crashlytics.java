// Stand-in for Crashlytics, Fabric's crash-reporting kit: a kit that reports nothing.
package com.crashlytics.android;

public final class Crashlytics {

    public Crashlytics() {
    }
}
