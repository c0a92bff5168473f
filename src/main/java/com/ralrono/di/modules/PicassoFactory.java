/*
 * Supplies Picasso by passing the Context from its provider to PicassoModule.providePicasso on
 * each get(). That method uses Picasso.with, which returns Picasso's process-wide singleton.
 * Repeated calls therefore give back the same instance, and only the Context from the first call
 * matters.
 */
package com.ralrono.di.modules;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PicassoFactory implements Factory<Picasso> {
    private final PicassoModule module;
    private final Provider<Context> contextProvider;

    public PicassoFactory(PicassoModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public Picasso providePicasso() {
        return Preconditions.checkNotNull(this.module.providePicasso(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Picasso> create(PicassoModule module, Provider<Context> contextProvider) {
        return new PicassoFactory(module, contextProvider);
    }

    @Override
    public Picasso get() {
        return this.providePicasso();
    }
}
