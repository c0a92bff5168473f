/*
 * Wraps ChangePasswordModule as a Factory. Every get() reads the module's view again and rejects
 * null.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.ChangePasswordContract.ChangePasswordView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChangePasswordModuleFactory implements Factory<ChangePasswordView> {
    private final ChangePasswordModule module;

    public ChangePasswordModuleFactory(ChangePasswordModule module) {
        // This check runs only when Java assertions are enabled. Otherwise a null module fails
        // later, with a NullPointerException on get().
        assert module != null;
        this.module = module;
    }

    @Override
    public ChangePasswordView get() {
        return provideView();
    }

    public ChangePasswordView provideView() {
        // A module built with a null view is accepted at construction but fails here with a
        // NullPointerException that carries this message.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ChangePasswordView> create(ChangePasswordModule module) {
        return new ChangePasswordModuleFactory(module);
    }
}
