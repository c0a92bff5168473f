/*
 * Adapts DailyMenuHomeModule to a Factory<DailyMenuContract.DailyMenuView>. Every get() asks the
 * module again and converts a null result into a NullPointerException with the message below.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.DailyMenuContract;

public final class DailyMenuHomeModule_ProvidePresenterFactory implements dagger.internal.Factory<DailyMenuContract.DailyMenuView> {

    private final DailyMenuHomeModule module;
    public DailyMenuHomeModule_ProvidePresenterFactory(DailyMenuHomeModule module) {

        // Effective only with JVM assertions enabled. Without them, a null module fails on the
        // first get().
        assert module != null;
        this.module = module;
    }

    @Override
    public DailyMenuContract.DailyMenuView get() {
        return dagger.internal.Preconditions.checkNotNull(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
    /**
     * Static creation method used by the home component; it simply calls the constructor.
     */
    public static dagger.internal.Factory<DailyMenuContract.DailyMenuView> create(DailyMenuHomeModule module) {
        return new DailyMenuHomeModule_ProvidePresenterFactory(module);
    }
}
