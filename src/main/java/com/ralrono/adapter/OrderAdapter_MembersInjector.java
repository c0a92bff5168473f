/*
 * Gives an OrderAdapter its ApiClient: create wraps a Provider, and injectMembers passes the
 * adapter to injectRequestManager, which stores provider.get() in the adapter's package-visible
 * requestManager field.
 */
package com.ralrono.adapter;

import com.ralrono.utils.ApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the {@link ApiClient} into an {@link OrderAdapter}.
 */
public final class OrderAdapter_MembersInjector implements MembersInjector<OrderAdapter> {
    private final Provider<ApiClient> provider;

    public static MembersInjector<OrderAdapter> create(Provider<ApiClient> provider) {
        return new OrderAdapter_MembersInjector(provider);
    }

    public OrderAdapter_MembersInjector(Provider<ApiClient> provider) {
        // This check runs only when the JVM has assertions enabled.
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public void injectMembers(OrderAdapter instance) {
        injectRequestManager(instance);
    }

    /**
     * Sets the request manager of the given adapter.
     */
    public void injectRequestManager(final OrderAdapter instance) {
        // A null adapter fails with this message before the provider is asked for a client.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.requestManager = provider.get();
    }
}
