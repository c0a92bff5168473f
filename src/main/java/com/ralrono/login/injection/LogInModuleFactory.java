/*
 * Wraps LogInModule as a Factory whose get() reads the module's view on every call and rejects
 * null.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.TruecallerLoginContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LogInModuleFactory implements Factory<TruecallerLoginContract.View2> {
    private final LogInModule module;

    public LogInModuleFactory(LogInModule module) {
        // This check runs only when Java assertions are enabled. Otherwise a null module fails as
        // a NullPointerException on the first get().
        assert module != null;
        this.module = module;
    }

    @Override
    public TruecallerLoginContract.View2 get() {
        return provideView();
    }

    public TruecallerLoginContract.View2 provideView() {
        // A module built with a null view passes construction but fails here with a
        // NullPointerException that carries this message.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TruecallerLoginContract.View2> create(LogInModule module) {
        return new LogInModuleFactory(module);
    }
}
