/*
 * Exposes the application Context stored in an AppContextHolder as a Factory. Because the holder's
 * field is final, every get() returns the same Context.
 */
package com.ralrono.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppContextFactory implements Factory<Context> {
    private final AppContextHolder module;

    public AppContextFactory(AppContextHolder module) {
        assert module != null;
        this.module = module;
    }

    public Context provideAppContext() {
        // Preconditions.checkNotNull throws a NullPointerException with this message if the holder
        // returns null.
        return Preconditions.checkNotNull(this.module.getAppContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppContextHolder module) {
        return new AppContextFactory(module);
    }

    @Override
    public Context get() {
        return this.provideAppContext();
    }
}
