// Stand-in for Truecaller's sign-in callback (com.truecaller.android.sdk.a): told the profile, or the error.
package com.truecaller.android.sdk;

public interface a {

    /** The user's profile. */
    void a(TrueProfile trueProfile);

    /** No profile could be had. */
    void a(TrueError trueError);
}
