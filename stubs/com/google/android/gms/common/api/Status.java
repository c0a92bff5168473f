// Stand-in for Google Play services' Status: whether a request to a Play services API completed.
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    public static final int NOT_CONNECTED = 4;
    public static final int NOT_FOUND = 9011;

    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    /** Whether the request completed. */
    public boolean e() {
        // Only zero counts as success here, while Play services also counts negative codes as
        // success.
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
