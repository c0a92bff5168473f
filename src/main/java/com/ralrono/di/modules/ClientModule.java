package com.ralrono.di.modules;

import android.content.Context;

import com.ralrono.database.DbHelper;
import com.ralrono.utils.AppPreferences;

public class ClientModule {

    public DbHelper provideLocalStore (Context context){
        return new DbHelper(context);
    }

    public AppPreferences provideHelper(Context context){

        return AppPreferences.getInstance(context);
    }
}
