// Stand-in for Truecaller's client under its short name (com.truecaller.android.sdk.c): the same client as TrueClient.
package com.truecaller.android.sdk;

import android.content.Context;

public class c extends TrueClient {

    public c(Context context, a callback) {
        super(context, callback);
    }
}
