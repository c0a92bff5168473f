/*
 * Supplies a Volley RequestQueue by passing the Context from its provider to
 * NetworkModule.provideRequestQueue on each get(). That method calls Volley.newRequestQueue, which
 * creates and starts a new queue with its own dispatcher threads every time, so each get() adds
 * another running queue.
 */
package com.ralrono.di.modules;

import android.content.Context;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RequestQueueFactory implements Factory<RequestQueue> {
    private final NetworkModule module;
    private final Provider<Context> contextProvider;

    public RequestQueueFactory(NetworkModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public RequestQueue provideRequestQueue() {
        return Preconditions.checkNotNull(this.module.provideRequestQueue(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RequestQueue> create(NetworkModule module, Provider<Context> contextProvider) {
        return new RequestQueueFactory(module, contextProvider);
    }

    @Override
    public RequestQueue get() {
        return this.provideRequestQueue();
    }
}
