/*
 * Gives a WalletAdapter its ApiClient: create wraps a Provider, and injectMembers passes the
 * adapter to injectRequestManager, which stores provider.get() in the adapter's package-visible
 * requestManager field.
 */
package com.ralrono.adapter;

import com.ralrono.utils.ApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the {@link ApiClient} into a {@link WalletAdapter}.
 */
public final class WalletAdapter_MembersInjector implements MembersInjector<WalletAdapter> {
    private final Provider<ApiClient> provider;

    public static MembersInjector<WalletAdapter> create(Provider<ApiClient> provider) {
        return new WalletAdapter_MembersInjector(provider);
    }

    public WalletAdapter_MembersInjector(Provider<ApiClient> provider) {
        // This check runs only when the JVM has assertions enabled.
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public void injectMembers(WalletAdapter instance) {
        injectRequestManager(instance);
    }

    /**
     * Sets the request manager of the given adapter.
     */
    public void injectRequestManager(final WalletAdapter instance) {
        // A null adapter fails with this message before the provider is asked for a client.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.requestManager = provider.get();
    }
}
