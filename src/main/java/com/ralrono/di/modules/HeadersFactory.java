/*
 * Supplies the request header map from NetworkModule.provideHeaders. That method builds a new
 * HashMap on each get(), so a caller that edits its map does not affect other callers.
 */
package com.ralrono.di.modules;

import java.util.HashMap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HeadersFactory implements Factory<HashMap<String, String>> {
    private final NetworkModule module;

    public HeadersFactory(NetworkModule module) {
        assert module != null;
        this.module = module;
    }

    public HashMap<String, String> provideHeaders() {
        // A null map is rejected here with a NullPointerException.
        return Preconditions.checkNotNull(this.module.provideHeaders(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HashMap<String, String>> create(NetworkModule module) {
        return new HeadersFactory(module);
    }

    @Override
    public HashMap<String, String> get() {
        return this.provideHeaders();
    }
}
