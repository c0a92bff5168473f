/*
 * Turns DailyMenuFlavoursModule into a Factory<SearchView2>. Each get() calls
 * module.getPresenter() again and throws NullPointerException if it returns null. The factory
 * itself caches nothing, and its callers add DoubleCheck when they need one instance.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.SearchContract.SearchView2;

public final class DailyMenuFlavoursModule_ProvidePresenterFactory implements dagger.internal.Factory<SearchView2>{
    private final DailyMenuFlavoursModule  module;

    public DailyMenuFlavoursModule_ProvidePresenterFactory(DailyMenuFlavoursModule module){
        // Checked only with JVM assertions enabled; otherwise a null module surfaces at get().
        assert module != null;
        this.module = module;
    }

    @Override
    public SearchView2 get() {
        return dagger.internal.Preconditions.checkNotNull(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
    public static dagger.internal.Factory<SearchView2> create(DailyMenuFlavoursModule module){
        return new DailyMenuFlavoursModule_ProvidePresenterFactory(module);
    }
}
