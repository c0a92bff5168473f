/*
 * Supplies the Volley-based ApiClient by gathering three inputs, the header map, a RequestQueue
 * and a RetryPolicy, and passing them to NetworkModule.provideJsonRequest. Each get() calls all
 * three providers again and builds a new ApiClient from their results. When the queue provider is
 * RequestQueueFactory, every ApiClient therefore gets its own newly started Volley queue.
 */
package com.ralrono.di.modules;

import java.util.HashMap;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.ralrono.utils.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class JsonRequestFactory implements Factory<ApiClient> {
    private final NetworkModule module;
    private final Provider<HashMap<String, String>> headersProvider;
    private final Provider<RequestQueue> requestQueueProvider;
    private final Provider<RetryPolicy> retryPolicyProvider;

    public JsonRequestFactory(NetworkModule module, Provider<HashMap<String, String>> headersProvider, Provider<RequestQueue> requestQueueProvider, Provider<RetryPolicy> retryPolicyProvider) {
        assert module != null;
        this.module = module;
        assert headersProvider != null;
        this.headersProvider = headersProvider;
        assert requestQueueProvider != null;
        this.requestQueueProvider = requestQueueProvider;
        assert retryPolicyProvider != null;
        this.retryPolicyProvider = retryPolicyProvider;
    }

    public ApiClient provideJsonRequest() {
        // Arguments are evaluated left to right: headers, then queue, then policy. A provider that
        // throws stops the later ones from being called.
        return Preconditions.checkNotNull(this.module.provideJsonRequest(this.headersProvider.get(), this.requestQueueProvider.get(), this.retryPolicyProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ApiClient> create(NetworkModule module, Provider<HashMap<String, String>> headersProvider, Provider<RequestQueue> requestQueueProvider, Provider<RetryPolicy> retryPolicyProvider) {
        return new JsonRequestFactory(module, headersProvider, requestQueueProvider, retryPolicyProvider);
    }

    @Override
    public ApiClient get() {
        return this.provideJsonRequest();
    }
}
