/*
 * Adapts PaymentModule.provideView to Dagger's Factory interface so the payment component can
 * obtain the PaymentView through a provider. The component wraps this factory in DoubleCheck, so
 * get runs at most once per component.
 */
package com.ralrono.payment.component;

import com.ralrono.payment.contract.PaymentContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PaymentModuleViewFactory
        implements Factory<PaymentContract.PaymentView> {
    private final PaymentModule module;

    public PaymentModuleViewFactory(PaymentModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PaymentContract.PaymentView get() {
        // A null view from the module ends in NullPointerException here rather than in the
        // presenter.
        return Preconditions.checkNotNull(
                module.provideView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PaymentContract.PaymentView> create(PaymentModule module) {
        return new PaymentModuleViewFactory(module);
    }
}
