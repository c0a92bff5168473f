package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.home.DailyMenuHomeView;

public final class DailyMenuHomeModule_ProvidePresenterFactory implements dagger.internal.b<DailyMenuHomeView> {

    private final DailyMenuHomeModule module;
    public DailyMenuHomeModule_ProvidePresenterFactory(DailyMenuHomeModule module) {

        // The assert only runs with assertions enabled; otherwise a null module fails on the first
        // b() call.
        assert module != null;
        this.module = module;
    }

    @Override
    public DailyMenuHomeView b() {
        return dagger.internal.c.a(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
    public static dagger.internal.b<DailyMenuHomeView> create(DailyMenuHomeModule module) {
        return new DailyMenuHomeModule_ProvidePresenterFactory(module);
    }
}
