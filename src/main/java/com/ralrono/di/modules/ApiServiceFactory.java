/*
 * Supplies ApiService instances by handing the Retrofit from its provider to
 * NetworkModule.provideApiService on every get(). This factory caches nothing, so each call
 * creates a new Retrofit proxy from whatever Retrofit the provider returns at that moment.
 */
package com.ralrono.di.modules;

import com.ralrono.api.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class ApiServiceFactory implements Factory<ApiService> {
    private final NetworkModule module;
    private final Provider<Retrofit> retrofitProvider;

    public ApiServiceFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
        // These asserts run only when the JVM has assertions enabled. Otherwise a null argument is
        // stored and fails later, inside provideApiService.
        assert module != null;
        this.module = module;
        assert retrofitProvider != null;
        this.retrofitProvider = retrofitProvider;
    }

    public ApiService provideApiService() {
        return Preconditions.checkNotNull(this.module.provideApiService(this.retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ApiService> create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
        return new ApiServiceFactory(module, retrofitProvider);
    }

    @Override
    public ApiService get() {
        return this.provideApiService();
    }
}
