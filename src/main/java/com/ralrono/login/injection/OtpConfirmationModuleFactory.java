/*
 * Wraps OtpConfirmationModule as a Factory whose get() reads the module's view on every call and
 * rejects null.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.OtpContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OtpConfirmationModuleFactory implements Factory<OtpContract.View2> {
    private final OtpConfirmationModule module;

    public OtpConfirmationModuleFactory(OtpConfirmationModule module) {
        // This check runs only when Java assertions are enabled. Otherwise a null module fails as
        // a NullPointerException on get().
        assert module != null;
        this.module = module;
    }

    @Override
    public OtpContract.View2 get() {
        return provideView();
    }

    public OtpContract.View2 provideView() {
        // A module built with a null view passes construction but fails here with a
        // NullPointerException that carries this message.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OtpContract.View2> create(OtpConfirmationModule module) {
        return new OtpConfirmationModuleFactory(module);
    }
}
