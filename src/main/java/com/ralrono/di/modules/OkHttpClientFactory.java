/*
 * Builds an OkHttpClient around the Interceptor from its provider by calling
 * NetworkModule.provideOkHttpClient on each get(). Each call creates a separate client with its
 * own connection pool and dispatcher, so sharing one client means keeping the returned instance.
 */
package com.ralrono.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
    private final NetworkModule module;
    private final Provider<Interceptor> interceptorProvider;

    public OkHttpClientFactory(NetworkModule module, Provider<Interceptor> interceptorProvider) {
        assert module != null;
        this.module = module;
        assert interceptorProvider != null;
        this.interceptorProvider = interceptorProvider;
    }

    public OkHttpClient provideOkHttpClient() {
        // The interceptor is added as an application interceptor, so it runs once per call, before
        // redirects and retries.
        return Preconditions.checkNotNull(this.module.provideOkHttpClient(this.interceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(NetworkModule module, Provider<Interceptor> interceptorProvider) {
        return new OkHttpClientFactory(module, interceptorProvider);
    }

    @Override
    public OkHttpClient get() {
        return this.provideOkHttpClient();
    }
}
