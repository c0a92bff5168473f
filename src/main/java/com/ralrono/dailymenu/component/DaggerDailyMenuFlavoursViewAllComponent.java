/*
 * Builds the graph for the DailyMenuFlavoursViewAll screen from a DailyMenuFlavoursModule and an
 * AppComponent. Three adapter providers read RalroNoDbHelper, Picasso and AppPreferences from the
 * AppComponent on every get(). initialize feeds them into a members injector for the presenter,
 * then combines that with the cached SearchView2 in a presenter factory. It wraps the result in
 * the members injector that inject(DailyMenuFlavoursViewAll) runs. build() fails unless both the
 * module and the AppComponent were set.
 */
package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.SearchContract.SearchView2;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter_Factory;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter3;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter_MembersInjector;
import com.ralrono.dailymenu.view.DailyMenuFlavoursViewAll;
import com.ralrono.dailymenu.view.DailyMenuFlavoursViewAllMembersInjector;
import com.squareup.picasso.Picasso;

/**
 * Wires the DailyMenuFlavoursViewAll screen. Its presenter is a DailyMenuPresenter3, built by
 * DailyMenuPresenter_Factory, and the view comes from DailyMenuFlavoursModule.
 */
public final class DaggerDailyMenuFlavoursViewAllComponent implements DailyMenuFlavoursViewAllComponent{

    /**
     * Fills the injected fields of a DailyMenuPresenter3 and is consumed only by the presenter
     * factory.
     */
    private dagger.MembersInjector<DailyMenuPresenter3> presenterMembersInjector;
    private javax.inject.Provider<Picasso> picassoProvider;
    private javax.inject.Provider<com.ralrono.database.RalroNoDbHelper> dbHelperProvider;
    private javax.inject.Provider<com.ralrono.utils.AppPreferences> utilsProvider;
    /**
     * Cached with DoubleCheck, so module.getPresenter() is called once, on the first get(), and
     * the same SearchView2 is returned afterwards.
     */
    private javax.inject.Provider<SearchView2> view;
    private javax.inject.Provider<DailyMenuPresenter3> presenterProvider;
    private dagger.MembersInjector<DailyMenuFlavoursViewAll> injector;

    /**
     * Reachable only through Builder.build(), which guarantees both inputs are non-null. The
     * assert adds a check only with JVM assertions enabled.
     */
    private DaggerDailyMenuFlavoursViewAllComponent(Builder builder) {

        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each provider must be assigned before the line that passes it on. Swapping the create calls
     * above the provider assignments would hand null providers to the injector.
     */
    private void initialize(final Builder builder) {

        this.dbHelperProvider = new DataManagerProvider(builder.appComponent);
        this.picassoProvider = new PicassoProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        // The arguments are positional: Picasso, RalroNoDbHelper, AppPreferences. No ApiService
        // is passed.
        this.presenterMembersInjector = DailyMenuPresenter_MembersInjector.create(picassoProvider, dbHelperProvider, utilsProvider);
        // A module constructed with a null view does not fail at build(). The NullPointerException
        // comes from the first get() on this provider.
        this.view = dagger.internal.DoubleCheck.provider(DailyMenuFlavoursModule_ProvidePresenterFactory.create(builder.module));
        this.presenterProvider = DailyMenuPresenter_Factory.create(presenterMembersInjector, view);
        this.injector = DailyMenuFlavoursViewAllMembersInjector.create(presenterProvider);
    }


    /**
     * Runs the DailyMenuFlavoursViewAll members injector against the target. The component can
     * serve repeated calls because its chain is built once.
     */
    @Override
    public void inject(DailyMenuFlavoursViewAll target) {
        injector.injectMembers(target);
    }

    /**
     * Collects the two required inputs. Each setter rejects null at once and returns the builder
     * for chaining.
     */
    public static final class Builder {
        private DailyMenuFlavoursModule module;
        private com.ralrono.injection.component.AppComponent appComponent;

        private Builder() {
        }

        public DailyMenuFlavoursViewAllComponent build() {
            // The module is checked first, so when both inputs are missing only
            // DailyMenuFlavoursModule is named in the exception.
            if (module == null) {
                throw new IllegalStateException(DailyMenuFlavoursModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(com.ralrono.injection.component.AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerDailyMenuFlavoursViewAllComponent(this);
        }

        public Builder dailyMenuFlavoursModule(DailyMenuFlavoursModule module) {
            // Throws NullPointerException for a null module, so a null can never reach build()
            // through this setter.
            this.module = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    /**
     * Gets RalroNoDbHelper from appComponent.analytics() on each get(), with no caching, and
     * throws NullPointerException on null.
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
     * Returns appComponent.picasso() on each call, and rejects null with the message below.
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
     * Returns appComponent.sessionManager() as the AppPreferences on each get(), and throws if it
     * is null.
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
