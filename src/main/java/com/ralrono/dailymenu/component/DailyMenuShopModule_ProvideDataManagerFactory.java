/*
 * Turns DailyMenuShopModule.provideDataManager into a Factory<CourseTypeSetting>. Each get() first
 * asks dbHelperProvider for a RalroNoDbHelper and then passes it to the module, so every call
 * loads a new CourseTypeSetting. A null result throws NullPointerException.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.database.RalroNoDbHelper;

public final class DailyMenuShopModule_ProvideDataManagerFactory implements dagger.internal.Factory<CourseTypeSetting>{

    private final DailyMenuShopModule module;
    private final javax.inject.Provider<RalroNoDbHelper> dbHelperProvider;
    /**
     * Both arguments are checked only by assert, which runs only with JVM assertions enabled.
     * Otherwise a null argument surfaces at get().
     */
    public DailyMenuShopModule_ProvideDataManagerFactory(DailyMenuShopModule module,javax.inject.Provider<RalroNoDbHelper> dbHelperProvider){
        assert module != null;
        this.module = module;

        assert dbHelperProvider != null;
        this.dbHelperProvider = dbHelperProvider;
    }

    @Override
    public CourseTypeSetting get() {
        return dagger.internal.Preconditions.checkNotNull(module.provideDataManager(dbHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
    public static dagger.internal.Factory<CourseTypeSetting> create(DailyMenuShopModule module,javax.inject.Provider<RalroNoDbHelper> dbHelperProvider){
       return new DailyMenuShopModule_ProvideDataManagerFactory(module,dbHelperProvider);
    }
}
