/*
 * Builds the graph for the DailyMenuHome screen. A DailyMenuHomeModule supplies the
 * DailyMenuContract.DailyMenuView, and an AppComponent supplies ApiService, RalroNoDbHelper,
 * Picasso and AppPreferences through uncached adapter providers. initialize builds a
 * DailyMenuFragmentMembersInjector over those four services and passes it, together with the
 * DoubleCheck-cached view, to DailyMenuAdapterFactory to produce the DailyMenuPresenter provider.
 * DailyMenuHomeMembersInjector then uses that provider when inject(DailyMenuHome) is called.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.api.ApiService;
import com.ralrono.dailymenu.contract.DailyMenuContract;
import com.ralrono.dailymenu.presenter.DailyMenuAdapterFactory;
import com.ralrono.dailymenu.presenter.DailyMenuFragmentMembersInjector;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter;
import com.ralrono.dailymenu.view.DailyMenuHome;
import com.ralrono.dailymenu.view.DailyMenuHomeMembersInjector;
import com.squareup.picasso.Picasso;

public final class DaggerDailyMenuHomeComponent implements DailyMenuHomeComponent{

    /**
     * Sets the four AppComponent services on a DailyMenuPresenter. It is passed to the presenter
     * factory and not called directly here.
     */
    private dagger.MembersInjector<DailyMenuPresenter> presenterMembersInjector;
    private javax.inject.Provider<ApiService> apiServiceProvider;
    private javax.inject.Provider<com.ralrono.database.RalroNoDbHelper> dataManagerProvider;
    private javax.inject.Provider<Picasso> picassoProvider;
    private javax.inject.Provider<com.ralrono.utils.AppPreferences> utilsProvider;
    /**
     * The view provider is the only cached link in this chain. Every get() after the first returns
     * the same DailyMenuView.
     */
    private javax.inject.Provider<DailyMenuContract.DailyMenuView> view;
    private javax.inject.Provider<DailyMenuPresenter> presenterProvider;
    private dagger.MembersInjector<DailyMenuHome> injector;

    /**
     * Private constructor, so a component exists only after Builder.build() has checked its
     * inputs. The assert runs only with JVM assertions on.
     */
    private DaggerDailyMenuHomeComponent(Builder builder) {

        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order is required: the four service providers exist before the members injector captures
     * them, and the view and injector exist before the presenter factory captures them.
     */
    private void initialize(final Builder builder) {

        this.apiServiceProvider = new ConfigProvider(builder.appComponent);
        this.dataManagerProvider = new DataManagerProvider(builder.appComponent);
        this.picassoProvider = new PicassoProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        // The arguments are positional: ApiService, RalroNoDbHelper, Picasso, AppPreferences.
        this.presenterMembersInjector = DailyMenuFragmentMembersInjector.create(apiServiceProvider, dataManagerProvider, picassoProvider, utilsProvider);

        // DoubleCheck delays the call to module.getPresenter() until the first get(), so a null
        // view surfaces then as a NullPointerException, not at build().
        this.view = dagger.internal.DoubleCheck.provider(DailyMenuHomeModule_ProvidePresenterFactory.create(builder.module));
        this.presenterProvider = DailyMenuAdapterFactory.create(presenterMembersInjector, view);
        this.injector = DailyMenuHomeMembersInjector.create(presenterProvider);
    }


    /**
     * Delegates to the DailyMenuHome members injector. The same component may inject more than one
     * target.
     */
    @Override
    public void inject(DailyMenuHome target) {
        injector.injectMembers(target);
    }

    /**
     * Both dailyMenuHomeModule and appComponent must be set before build(), in either order.
     */
    public static final class Builder {
        private DailyMenuHomeModule module;
        private com.ralrono.injection.component.AppComponent appComponent;

        private Builder() {
        }

        public DailyMenuHomeComponent build() {
            // Checked before appComponent, so an empty builder reports
            // "com.ralrono.dailymenu.component.DailyMenuHomeModule must be set".
            if (module == null) {
                throw new IllegalStateException(DailyMenuHomeModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(com.ralrono.injection.component.AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerDailyMenuHomeComponent(this);
        }

        public Builder dailyMenuHomeModule(DailyMenuHomeModule module) {
            // A null argument throws NullPointerException here, which keeps the build() null check
            // for the case where the setter was never called.
            this.module = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    /**
     * Wraps AppComponent.apiService() as a Provider. Each get() calls it again, because nothing is
     * stored.
     */
    private static class ConfigProvider implements javax.inject.Provider<ApiService> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        ConfigProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        /**
         * Fails with NullPointerException when apiService() returns null, at the moment the
         * service is first requested.
         */
        @Override public ApiService get() {
            return dagger.internal.Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Returns appComponent.analytics() as the RalroNoDbHelper on every get(), and rejects null.
     */
    private static class DataManagerProvider implements javax.inject.Provider<com.ralrono.database.RalroNoDbHelper> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        DataManagerProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override public com.ralrono.database.RalroNoDbHelper get() {
            return dagger.internal.Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Returns appComponent.picasso() on each get(), with no caching.
     */
    private static class PicassoProvider implements javax.inject.Provider<Picasso> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        PicassoProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override public Picasso get() {
            return dagger.internal.Preconditions.checkNotNull(appComponent.picasso(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Uses appComponent.sessionManager() as the AppPreferences source on each get(), and throws
     * NullPointerException on null.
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
