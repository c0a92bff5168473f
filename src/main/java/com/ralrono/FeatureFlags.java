/*
 * Holds one app-wide Boolean switch, enabled, which is fixed at false.
 */
package com.ralrono;

public final class FeatureFlags {
    public static final Boolean enabled = false;
}
