/*
 * Supplies Retrofit by fetching an OkHttpClient and a Gson from their providers and passing both
 * to NetworkModule.provideRetrofit. Each get() asks the client provider first, then the Gson
 * provider, and builds a new Retrofit from them. When those providers are the factories in this
 * package, one get() rebuilds the whole chain beneath it: header map, interceptor, client, date
 * pattern and Gson.
 */
package com.ralrono.di.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
    private final NetworkModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<Gson> gsonProvider;

    public RetrofitFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
        assert module != null;
        this.module = module;
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    public Retrofit provideRetrofit() {
        return Preconditions.checkNotNull(this.module.provideRetrofit(this.okHttpClientProvider.get(), this.gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Retrofit> create(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
        return new RetrofitFactory(module, okHttpClientProvider, gsonProvider);
    }

    @Override
    public Retrofit get() {
        return this.provideRetrofit();
    }
}
