/*
 * Supplies Volley's RetryPolicy from NetworkModule.provideRetryPolicy, which takes no inputs, so
 * this factory holds only the module. Each get() returns a new DefaultRetryPolicy. That policy
 * tracks its own retry count and current timeout, so each request should have its own instance.
 */
package com.ralrono.di.modules;

import com.android.volley.RetryPolicy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RetryPolicyFactory implements Factory<RetryPolicy> {
    private final NetworkModule module;

    public RetryPolicyFactory(NetworkModule module) {
        assert module != null;
        this.module = module;
    }

    public RetryPolicy provideRetryPolicy() {
        return Preconditions.checkNotNull(this.module.provideRetryPolicy(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RetryPolicy> create(NetworkModule module) {
        return new RetryPolicyFactory(module);
    }

    @Override
    public RetryPolicy get() {
        return this.provideRetryPolicy();
    }
}
