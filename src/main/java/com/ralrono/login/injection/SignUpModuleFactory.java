/*
 * Wraps SignUpModule as a Factory whose get() reads the module's view on every call and rejects
 * null.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.SignUpContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpModuleFactory implements Factory<SignUpContract.View2> {
    private final SignUpModule module;

    public SignUpModuleFactory(SignUpModule module) {
        // This check runs only when Java assertions are enabled. Otherwise a null module fails as
        // a NullPointerException on get().
        assert module != null;
        this.module = module;
    }

    @Override
    public SignUpContract.View2 get() {
        return provideView();
    }

    public SignUpContract.View2 provideView() {
        // A module built with a null view passes construction but fails here with a
        // NullPointerException.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpContract.View2> create(SignUpModule module) {
        return new SignUpModuleFactory(module);
    }
}
