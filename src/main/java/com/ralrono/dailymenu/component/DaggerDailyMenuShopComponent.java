/*
 * Builds the graph for the DailyMenuShop screen from a DailyMenuShopModule and an AppComponent.
 * Besides uncached adapters for RalroNoDbHelper, ApiService, Picasso and AppPreferences, it adds a
 * CourseTypeSetting provider. That provider asks the module to load the setting from the
 * RalroNoDbHelper and caches the result. All five go into a CategoryPresenter members injector,
 * which CategoryPresenterFactory combines with the cached RecentSearchView. The resulting
 * presenter provider backs the DailyMenuShop injector used by inject.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.api.ApiService;
import com.ralrono.dailymenu.contract.RecentSearchContract.RecentSearchView;
import com.ralrono.dailymenu.presenter.CategoryPresenterFactory;
import com.ralrono.dailymenu.presenter.CategoryPresenterMembersInjector;
import com.ralrono.dailymenu.view.DailyMenuShop;
import com.ralrono.dailymenu.view.DailyMenuShopMembersInjector;
import com.squareup.picasso.Picasso;

public final class DaggerDailyMenuShopComponent implements DailyMenuShopComponent{

    /**
     * Fills the injected fields of a CategoryPresenter and feeds only the presenter factory.
     */
    private dagger.MembersInjector<com.ralrono.dailymenu.presenter.CategoryPresenter> presenterMembersInjector;
    private javax.inject.Provider<com.ralrono.database.RalroNoDbHelper> dataManagerProvider;
    private javax.inject.Provider<ApiService> apiServiceProvider;
    private javax.inject.Provider<Picasso> picassoProvider;
    /**
     * Derived from the database helper, not read from AppComponent, and cached for the life of
     * this component.
     */
    private javax.inject.Provider<com.ralrono.common.base.CourseTypeSetting> courseTypeSettingProvider;
    private javax.inject.Provider<com.ralrono.utils.AppPreferences> utilsProvider;
    private javax.inject.Provider<RecentSearchView> view;
    private javax.inject.Provider<com.ralrono.dailymenu.presenter.CategoryPresenter> presenterProvider;
    private dagger.MembersInjector<DailyMenuShop> injector;

    /**
     * Only Builder.build() calls this, after both inputs passed their null checks. The assert is
     * effective only with JVM assertions enabled.
     */
    private DaggerDailyMenuShopComponent(Builder builder) {

        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * dataManagerProvider must be assigned before courseTypeSettingProvider, which captures it.
     * Both must exist before the members injector is created, or a null would be captured.
     */
    private void initialize(final Builder builder){
        this.dataManagerProvider = new DataManagerProvider(builder.appComponent);
        this.apiServiceProvider = new ConfigProvider(builder.appComponent);
        this.picassoProvider = new PicassoProvider(builder.appComponent);
        // DoubleCheck means loadCourseTypeSetting runs at most once per component, on the first
        // get(). Later changes in the database are not seen by this component.
        this.courseTypeSettingProvider = dagger.internal.DoubleCheck.provider(DailyMenuShopModule_ProvideDataManagerFactory.create(builder.module,dataManagerProvider));
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        // The arguments are positional and ordered differently from the other components:
        // RalroNoDbHelper, ApiService, Picasso, CourseTypeSetting, AppPreferences.
        this.presenterMembersInjector = CategoryPresenterMembersInjector.create(dataManagerProvider,apiServiceProvider, picassoProvider,courseTypeSettingProvider,utilsProvider);
        // The RecentSearchView is read from the module on first use and then reused for every
        // later get().
        this.view = dagger.internal.DoubleCheck.provider(DailyMenuShopModule_ProvidePresenterFactory.create(builder.module));
        this.presenterProvider = CategoryPresenterFactory.create(presenterMembersInjector,view);
        this.injector = DailyMenuShopMembersInjector.create(presenterProvider);
    }
    /**
     * Runs the DailyMenuShop members injector. Repeated calls reuse the cached view and the cached
     * CourseTypeSetting.
     */
    @Override
    public void inject(DailyMenuShop categoryFragment) {
        injector.injectMembers(categoryFragment);
    }

    /**
     * Requires both the shop module and the AppComponent. Each setter throws on null and returns
     * the builder.
     */
    public static final class Builder {
        private DailyMenuShopModule module;
        private com.ralrono.injection.component.AppComponent appComponent;

        private Builder() {
        }

        public DailyMenuShopComponent build() {
            // The module is checked first, so an empty builder names DailyMenuShopModule in the
            // IllegalStateException.
            if (module == null) {
                throw new IllegalStateException(DailyMenuShopModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(com.ralrono.injection.component.AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerDailyMenuShopComponent(this);
        }

        public Builder dailyMenuShopModule(DailyMenuShopModule module) {
            // Rejects null immediately with NullPointerException, so build() never receives a null
            // module from this path.
            this.module = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    /**
     * Supplies RalroNoDbHelper from appComponent.analytics() on each get(). It is used both by the
     * presenter and by the CourseTypeSetting loader.
     */
    private static class DataManagerProvider implements javax.inject.Provider<com.ralrono.database.RalroNoDbHelper> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        DataManagerProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public com.ralrono.database.RalroNoDbHelper get() {
            // A null helper fails here. When the CourseTypeSetting provider is the first caller,
            // the exception surfaces from its first get().
            return dagger.internal.Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
        }
    }
    /**
     * Provides ApiService by calling appComponent.apiService() on every get().
     */
    private static class ConfigProvider implements javax.inject.Provider<ApiService> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        ConfigProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ApiService get() {
            return dagger.internal.Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
        }
    }
    /**
     * Provides Picasso from appComponent.picasso() on every get(), without caching.
     */
    private static class PicassoProvider implements javax.inject.Provider<Picasso> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        PicassoProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Picasso get() {
            return dagger.internal.Preconditions.checkNotNull(appComponent.picasso(), "Cannot return null from a non-@Nullable component method");
        }
    }
    /**
     * Provides AppPreferences from appComponent.sessionManager() on every get(), and throws on
     * null.
     */
    private static class UtilsProvider implements javax.inject.Provider<com.ralrono.utils.AppPreferences> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        UtilsProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override public com.ralrono.utils.AppPreferences get() {
            return dagger.internal.Preconditions.checkNotNull(appComponent.sessionManager(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
