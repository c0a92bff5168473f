package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.RecentSearchContract.RecentSearchView;

/**
 * Adapts DailyMenuShopModule.getPresenter() to a Factory<RecentSearchView>. Every get() calls the
 * module again and throws NullPointerException if the stored view is null.
 */
public final class DailyMenuShopModule_ProvidePresenterFactory implements dagger.internal.Factory<RecentSearchView>{

    private final DailyMenuShopModule module;
    public DailyMenuShopModule_ProvidePresenterFactory(DailyMenuShopModule module){
        // Enforced only with JVM assertions on; otherwise a null module fails on get().
        assert module != null;

        this.module = module;
    }

    @Override
    public RecentSearchView get() {
        return dagger.internal.Preconditions.checkNotNull(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<RecentSearchView> create(DailyMenuShopModule module){
        return new DailyMenuShopModule_ProvidePresenterFactory(module);
    }
}
