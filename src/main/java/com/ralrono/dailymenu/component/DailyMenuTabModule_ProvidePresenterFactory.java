package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.CategoryView;

public final class DailyMenuTabModule_ProvidePresenterFactory implements dagger.internal.b<CategoryView>{

    private final DailyMenuTabModule module;

    public DailyMenuTabModule_ProvidePresenterFactory(DailyMenuTabModule module) {

        assert module != null;
        this.module = module;
    }

    @Override
    public CategoryView b() {
        return dagger.internal.c.a(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
    public static dagger.internal.b<CategoryView> create(DailyMenuTabModule module) {
        return new DailyMenuTabModule_ProvidePresenterFactory(module);
    }
}
