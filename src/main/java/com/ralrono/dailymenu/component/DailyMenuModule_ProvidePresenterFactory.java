/*
 * Exposes DailyMenuModule.getModule() as a Factory<DailyMenuView2>. Each get() repeats the call
 * and throws NullPointerException for null, so any caching is left to the caller's DoubleCheck.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.menu2.DailyMenuView2;

public final class DailyMenuModule_ProvidePresenterFactory implements dagger.internal.Factory<DailyMenuView2> {

    private final DailyMenuModule module;

    public DailyMenuModule_ProvidePresenterFactory(DailyMenuModule module) {

        // The assert guards only when JVM assertions are on; otherwise a null module fails later,
        // in get().
        assert module != null;
        this.module = module;
    }

    @Override
    public DailyMenuView2 get() {
        return dagger.internal.Preconditions.checkNotNull(module.getModule(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<DailyMenuView2> create(DailyMenuModule module) {
        return new DailyMenuModule_ProvidePresenterFactory(module);
    }
}
