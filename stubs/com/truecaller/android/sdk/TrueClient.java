// Stand-in for Truecaller's TrueClient (sign-in with the Truecaller app): no Truecaller profile is available here, so every request ends in the callback's error, on the main thread.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class TrueClient {

    private final Context context;
    private final a callback;

    public TrueClient(Context context, a callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Asks for the user's profile: answered with an error, as no profile is available. */
    public void a(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new TrueError("no Truecaller profile is available on this device"));
            }
        });
    }

    /** Takes an activity result; false as none is the client's own (it starts no activity). */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
