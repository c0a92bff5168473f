package com.ralrono.dailymenu.component;

import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.database.RalroNoDbHelper;

public final class DailyMenuShopModule_ProvideDataManagerFactory implements dagger.internal.b<CourseTypeSetting>{

    private final DailyMenuShopModule module;
    private final javax.a.a<RalroNoDbHelper> dbHelperProvider;
    public DailyMenuShopModule_ProvideDataManagerFactory(DailyMenuShopModule module,javax.a.a<RalroNoDbHelper> dbHelperProvider){
        // These asserts only run with assertions enabled; otherwise a null argument fails on the
        // first b() call.
        assert module != null;
        this.module = module;

        assert dbHelperProvider != null;
        this.dbHelperProvider = dbHelperProvider;
    }

    @Override
    public CourseTypeSetting b() {
        return dagger.internal.c.a(module.provideDataManager(dbHelperProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }
    public static dagger.internal.b<CourseTypeSetting> create(DailyMenuShopModule module,javax.a.a<RalroNoDbHelper> dbHelperProvider){
       return new DailyMenuShopModule_ProvideDataManagerFactory(module,dbHelperProvider);
    }
}
