/*
 * Supplies an OkHttp Interceptor that sets request headers from the map taken from its provider.
 * The map is read once per get() and the returned interceptor keeps a reference to it. Headers.of
 * reads the map again on every request, so later edits to that same map object appear in the
 * headers it sends.
 */
package com.ralrono.di.modules;

import java.util.HashMap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Interceptor;

public final class HeadersInterceptorFactory implements Factory<Interceptor> {
    private final NetworkModule module;
    private final Provider<HashMap<String, String>> headersProvider;

    public HeadersInterceptorFactory(NetworkModule module, Provider<HashMap<String, String>> headersProvider) {
        assert module != null;
        this.module = module;
        assert headersProvider != null;
        this.headersProvider = headersProvider;
    }

    public Interceptor provideHeadersInterceptor() {
        // A null map passes this check and only fails when the interceptor first handles a
        // request.
        return Preconditions.checkNotNull(this.module.provideHeadersInterceptor(this.headersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Interceptor> create(NetworkModule module, Provider<HashMap<String, String>> headersProvider) {
        return new HeadersInterceptorFactory(module, headersProvider);
    }

    @Override
    public Interceptor get() {
        return this.provideHeadersInterceptor();
    }
}
