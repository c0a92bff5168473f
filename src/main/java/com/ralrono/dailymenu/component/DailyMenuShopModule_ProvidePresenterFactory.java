package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.RecentSearchView;

public final class DailyMenuShopModule_ProvidePresenterFactory implements dagger.internal.b<RecentSearchView>{

    private final DailyMenuShopModule module;
    public DailyMenuShopModule_ProvidePresenterFactory(DailyMenuShopModule module){
        assert module != null;

        this.module = module;
    }

    @Override
    public RecentSearchView b() {
        return dagger.internal.c.a(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.b<RecentSearchView> create(DailyMenuShopModule module){
        return new DailyMenuShopModule_ProvidePresenterFactory(module);
    }
}
