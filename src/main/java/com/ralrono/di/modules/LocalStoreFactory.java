/*
 * Supplies RalroNoDbHelper by asking the Context provider for a Context and passing it to
 * ClientModule.provideLocalStore, which constructs a new helper on every call. Callers that need
 * one shared helper must keep the instance they received rather than calling get() again.
 */
package com.ralrono.di.modules;

import android.content.Context;

import com.ralrono.database.RalroNoDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LocalStoreFactory implements Factory<RalroNoDbHelper> {
    private final ClientModule module;
    private final Provider<Context> contextProvider;

    public LocalStoreFactory(ClientModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public RalroNoDbHelper provideLocalStore() {
        // A null helper is reported as a NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideLocalStore(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RalroNoDbHelper> create(ClientModule module, Provider<Context> contextProvider) {
        return new LocalStoreFactory(module, contextProvider);
    }

    @Override
    public RalroNoDbHelper get() {
        return this.provideLocalStore();
    }
}
