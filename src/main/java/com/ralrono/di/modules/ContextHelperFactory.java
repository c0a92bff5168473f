/*
 * Supplies AppPreferences by taking a Context from its provider and passing it to
 * ClientModule.provideHelper on each get(). The Context provider is asked again on every call, so
 * the Context used is whatever it yields at that time. A null result from the module ends in a
 * NullPointerException carrying the message below.
 */
package com.ralrono.di.modules;

import android.content.Context;

import com.ralrono.utils.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextHelperFactory implements Factory<AppPreferences> {
    private final ClientModule module;
    private final Provider<Context> contextProvider;

    public ContextHelperFactory(ClientModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public AppPreferences provideHelper() {
        return Preconditions.checkNotNull(this.module.provideHelper(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AppPreferences> create(ClientModule module, Provider<Context> contextProvider) {
        return new ContextHelperFactory(module, contextProvider);
    }

    @Override
    public AppPreferences get() {
        return this.provideHelper();
    }
}
