package com.ralrono;

/**
 * Build constants of the app (the Gradle build generated this class; the Maven build does not).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
