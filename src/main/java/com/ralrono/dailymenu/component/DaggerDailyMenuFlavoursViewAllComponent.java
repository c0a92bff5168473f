package com.ralrono.dailymenu.component;

import com.ralrono.dailymenu.contract.SearchView2;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter2Factory;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter3;
import com.ralrono.dailymenu.presenter.DailyMenuPreseter2MembersInjector;
import com.ralrono.dailymenu.view.DailyMenuFlavoursViewAll;
import com.ralrono.dailymenu.view.DailyMenuFlavoursViewAllMembersInjector;
import com.squareup.picasso.Picasso;

/**
 * Wires the DailyMenuFlavoursViewAll screen. Its presenter is a DailyMenuPresenter3, built by
 * DailyMenuPresenter2Factory, and the view comes from DailyMenuFlavoursModule.
 */
public final class DaggerDailyMenuFlavoursViewAllComponent implements DailyMenuFlavoursViewAllComponent{

    private dagger.a<DailyMenuPresenter3> presenterMembersInjector;
    private javax.a.a<Picasso> picassoProvider;
    private javax.a.a<com.ralrono.database.RalroNoDbHelper> dbHelperProvider;
    private javax.a.a<com.ralrono.utils.AppPreferences> utilsProvider;
    private javax.a.a<SearchView2> view;
    private javax.a.a<DailyMenuPresenter3> presenterProvider;
    private dagger.a<DailyMenuFlavoursViewAll> injector;

    /**
     * This is called only from Builder.build() with the builder itself, so builder is never null.
     * The assert runs only when assertions are enabled.
     */
    private DaggerDailyMenuFlavoursViewAllComponent(Builder builder) {

        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters. Each create() call receives the current field values, so every provider must
     * be assigned before the factory that takes it, or null is passed in.
     */
    private void initialize(final Builder builder) {

        this.dbHelperProvider = new DataManagerProvider(builder.appComponent);
        this.picassoProvider = new PicassoProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        // The arguments are positional: Picasso, RalroNoDbHelper, AppPreferences. No ApiService
        // is passed.
        this.presenterMembersInjector = DailyMenuPreseter2MembersInjector.create(picassoProvider, dbHelperProvider, utilsProvider);
        this.view = dagger.internal.a.a(DailyMenuFlavoursModule_ProvidePresenterFactory.create(builder.module));
        this.presenterProvider = DailyMenuPresenter2Factory.create(presenterMembersInjector, view);
        this.injector = DailyMenuFlavoursViewAllMembersInjector.create(presenterProvider);
    }


    @Override
    public void inject(DailyMenuFlavoursViewAll target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private DailyMenuFlavoursModule module;
        private com.ralrono.injection.component.AppComponent appComponent;

        private Builder() {
        }

        /**
         * Both module and appComponent must be set before this; if either is missing, an
         * IllegalStateException names its type.
         */
        public DailyMenuFlavoursViewAllComponent build() {
            if (module == null) {
                throw new IllegalStateException(DailyMenuFlavoursModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(com.ralrono.injection.component.AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerDailyMenuFlavoursViewAllComponent(this);
        }

        public Builder setModule(DailyMenuFlavoursModule module) {
            this.module = dagger.internal.c.a(module);
            return this;
        }

        public Builder setAppComponent(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = dagger.internal.c.a(appComponent);
            return this;
        }
    }

    private static class DataManagerProvider implements javax.a.a<com.ralrono.database.RalroNoDbHelper> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        DataManagerProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        /**
         * The helper comes from appComponent.analytics(), not from a method named after the
         * helper.
         */
        @Override public com.ralrono.database.RalroNoDbHelper b() {
            return dagger.internal.c.a(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class PicassoProvider implements javax.a.a<Picasso> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        PicassoProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override public Picasso b() {
            return dagger.internal.c.a(appComponent.picasso(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class UtilsProvider implements javax.a.a<com.ralrono.utils.AppPreferences> {
        private final com.ralrono.injection.component.AppComponent appComponent;

        UtilsProvider(com.ralrono.injection.component.AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        /**
         * The AppPreferences come from appComponent.sessionManager().
         */
        @Override public com.ralrono.utils.AppPreferences b() {
            return dagger.internal.c.a(appComponent.sessionManager(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
