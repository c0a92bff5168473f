/*
 * Builds a Gson by passing the String from its provider, used as the date format, to
 * NetworkModule.provideGson on every get().
 */
package com.ralrono.di.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class GsonFactory implements Factory<Gson> {
    private final NetworkModule module;
    private final Provider<String> stringProvider;

    public GsonFactory(NetworkModule module, Provider<String> stringProvider) {
        assert module != null;
        this.module = module;
        assert stringProvider != null;
        this.stringProvider = stringProvider;
    }

    public Gson provideGson() {
        // The provider is read on every call and a new Gson is built each time, so nothing is
        // reused between calls.
        return Preconditions.checkNotNull(this.module.provideGson(this.stringProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Gson> create(NetworkModule module, Provider<String> stringProvider) {
        return new GsonFactory(module, stringProvider);
    }

    @Override
    public Gson get() {
        return this.provideGson();
    }
}
