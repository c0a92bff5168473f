/*
 * Returns Picasso's shared instance through Picasso.with. Only the context from the first call is
 * used to create it.
 */
package com.ralrono.di.modules;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Provides the {@link Picasso} instance.
 */

public class PicassoModule {

  public Picasso providePicasso(Context context){

    return Picasso.with(context);
  }
}
