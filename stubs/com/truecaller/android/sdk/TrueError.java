// Stand-in for Truecaller's TrueError: why no profile could be had.
package com.truecaller.android.sdk;

public final class TrueError {

    private final String reason;

    TrueError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "TrueError{" + reason + "}";
    }
}
