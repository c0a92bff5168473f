/*
 * Holds the application Context of whatever Context it is given, so passing an Activity keeps only
 * its application.
 */
package com.ralrono.di.modules;

import android.content.Context;

public class AppContextHolder {
    private final Context context;

    public AppContextHolder(Context appContext) {
        this.context = appContext.getApplicationContext();
    }

    public Context getAppContext() {
        return context;
    }
}
