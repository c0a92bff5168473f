/*
 * Builds the smallest of these graphs, for the DailyMenuTab_NewDesign screen. The only
 * AppComponent service it reads is RalroNoDbHelper, through an uncached adapter, and that feeds
 * the DailyMenuTabPresenter members injector. DailyMenuTabPresenterFactory combines that injector
 * with the DoubleCheck-cached CategoryView from DailyMenuTabModule. The resulting presenter
 * provider is wrapped in the injector that inject runs.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.CategoryContract.CategoryView;
import com.ralrono.dailymenu.presenter.DailyMenuTabPresenter;
import com.ralrono.dailymenu.presenter.DailyMenuTabPresenterFactory;
import com.ralrono.dailymenu.presenter.DailyMenuTabPresenterMembersInjector;
import com.ralrono.dailymenu.view.DailyMenuTabMembersInjector;
import com.ralrono.dailymenu.view.DailyMenuTab_NewDesign;

public final class DaggerDailyMenuTabComponent implements DailyMenuTabComponent {


    /**
     * Sets the RalroNoDbHelper dependency on a DailyMenuTabPresenter and is passed only to the
     * presenter factory.
     */
    private dagger.MembersInjector<DailyMenuTabPresenter> presenterMembersInjector;
    private javax.inject.Provider<com.ralrono.database.RalroNoDbHelper> dbHelperProvider;
    /**
     * Cached: module.getPresenter() is called on the first get() only.
     */
    private javax.inject.Provider<CategoryView> view;
    private javax.inject.Provider<DailyMenuTabPresenter> presenterProvider;
    private dagger.MembersInjector<DailyMenuTab_NewDesign> injector;

    /**
     * Reached only from Builder.build(). The assert is checked only when JVM assertions are
     * enabled.
     */
    private DaggerDailyMenuTabComponent(Builder builder) {

        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * dbHelperProvider must be assigned before the members injector captures it, and view before
     * the presenter factory does, or null would be captured.
     */
    private void initialize(final Builder builder){
        this.dbHelperProvider = new DataManagerProvider(builder.appComponent);
        this.presenterMembersInjector = DailyMenuTabPresenterMembersInjector.create(dbHelperProvider);
        this.view = dagger.internal.DoubleCheck.provider(DailyMenuTabModule_ProvidePresenterFactory.create(builder.module));
        this.presenterProvider = DailyMenuTabPresenterFactory.create(presenterMembersInjector,view);
        this.injector = DailyMenuTabMembersInjector.create(presenterProvider);
    }
    /**
     * Delegates to the DailyMenuTab_NewDesign members injector, so one component can inject
     * several targets.
     */
    @Override
    public void inject(DailyMenuTab_NewDesign target) {
        injector.injectMembers(target);
    }

    /**
     * Even though only one service is read from it, appComponent is still mandatory, as is the tab
     * module.
     */
    public static final class Builder {
        private DailyMenuTabModule module;
        private com.ralrono.injection.component.AppComponent appComponent;

        private Builder() {
        }

        public DailyMenuTabComponent build() {
            // Checked before appComponent, so an empty builder reports only the missing
            // DailyMenuTabModule.
            if (module == null) {
                throw new IllegalStateException(DailyMenuTabModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(com.ralrono.injection.component.AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerDailyMenuTabComponent(this);
        }

        public Builder dailyMenuTabModule(DailyMenuTabModule module) {
            // A null module throws NullPointerException here rather than at build().
            this.module = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    /**
     * Calls appComponent.analytics() on every get() to obtain the RalroNoDbHelper, and throws
     * NullPointerException if it returns null.
     */
    private static class DataManagerProvider implements javax.inject.Provider<com.ralrono.database.RalroNoDbHelper> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        DataManagerProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public com.ralrono.database.RalroNoDbHelper get() {
            return dagger.internal.Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
