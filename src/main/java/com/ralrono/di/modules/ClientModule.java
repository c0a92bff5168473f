/*
 * Builds local storage objects from a Context. It constructs a new RalroNoDbHelper on every call,
 * and obtains AppPreferences through its getInstance accessor rather than a constructor.
 */
package com.ralrono.di.modules;

import android.content.Context;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;

public class ClientModule {

    public RalroNoDbHelper provideLocalStore (Context context){
        return new RalroNoDbHelper(context);
    }

    public AppPreferences provideHelper(Context context){

        return AppPreferences.getInstance(context);
    }
}
