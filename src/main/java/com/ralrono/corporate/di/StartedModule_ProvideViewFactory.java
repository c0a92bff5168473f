/*
 * Supplies the StartedView stored in a StartedModule to the component, and fails if that view is
 * null.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.contract.StartedContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StartedModule_ProvideViewFactory implements Factory<StartedContract.StartedView> {
    private final StartedModule module;

    public StartedModule_ProvideViewFactory(StartedModule module) {
        // This is checked only when Java assertions are enabled; otherwise a null module fails
        // later in provideView.
        assert module != null;
        this.module = module;
    }

    @Override
    public StartedContract.StartedView get() {
        return provideView();
    }

    public StartedContract.StartedView provideView() {
        // Reads the module on each call and throws NullPointerException with this message on a
        // null view. DaggerStartedComponent caches the first result.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<StartedContract.StartedView> create(StartedModule module) {
        return new StartedModule_ProvideViewFactory(module);
    }
}
