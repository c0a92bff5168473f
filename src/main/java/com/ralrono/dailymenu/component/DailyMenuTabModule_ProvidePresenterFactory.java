/*
 * Makes DailyMenuTabModule usable as a Factory<CategoryView>. Each get() calls getPresenter()
 * again and throws NullPointerException on a null view, so one shared instance needs the
 * DoubleCheck wrapper used by the tab component.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.CategoryContract.CategoryView;

public final class DailyMenuTabModule_ProvidePresenterFactory implements dagger.internal.Factory<CategoryView>{

    private final DailyMenuTabModule module;

    public DailyMenuTabModule_ProvidePresenterFactory(DailyMenuTabModule module) {

        // Checked only when JVM assertions are enabled; otherwise a null module fails at get().
        assert module != null;
        this.module = module;
    }

    @Override
    public CategoryView get() {
        return dagger.internal.Preconditions.checkNotNull(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
    public static dagger.internal.Factory<CategoryView> create(DailyMenuTabModule module) {
        return new DailyMenuTabModule_ProvidePresenterFactory(module);
    }
}
