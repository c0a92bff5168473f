package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.menu.DailyMenuView;

public final class DailyMenuModule_ProvidePresenterFactory implements dagger.internal.b<DailyMenuView> {

    private final DailyMenuModule module;

    public DailyMenuModule_ProvidePresenterFactory(DailyMenuModule module) {

        assert module != null;
        this.module = module;
    }

    @Override
    public DailyMenuView b() {
        return dagger.internal.c.a(module.getModule(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.b<DailyMenuView> create(DailyMenuModule module) {
        return new DailyMenuModule_ProvidePresenterFactory(module);
    }
}
