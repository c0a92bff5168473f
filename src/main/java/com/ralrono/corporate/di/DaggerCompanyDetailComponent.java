/*
 * Builds and holds the providers that fill an OfferCorporateCompanyDetail fragment. Callers get a
 * Builder, set both a CompanyDetailModule and an AppComponent, then call build and inject.
 * initialize wires the graph in steps. Wrappers over AppComponent supply Picasso, AppPreferences,
 * RalroNoDbHelper and ApiService, and the last three feed the presenter's members injector. That
 * injector and the cached view feed the presenter provider, and Picasso plus the presenter
 * provider feed the fragment's injector.
 */
package com.ralrono.corporate.di;

import com.ralrono.api.ApiService;
import com.ralrono.corporate.contract.CompanyDetailContract;
import com.ralrono.corporate.presenter.CompanyPresenter;
import com.ralrono.corporate.presenter.CompanyPresenterFactory;
import com.ralrono.corporate.presenter.CompanyPresenterMembersInjector;
import com.ralrono.corporate.view.CompanyDetailMembersInjector;
import com.ralrono.corporate.view.OfferCorporateCompanyDetail;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerCompanyDetailComponent implements CompanyDetailComponent {
    private MembersInjector<CompanyPresenter> presenterFactory;
    /**
     * Wrapped by DoubleCheck, so the module is read at most once and later get calls return that
     * first view.
     */
    private Provider<CompanyDetailContract.CompanyDetailView> viewProvider;
    private Provider<CompanyPresenter> presenterProvider;
    private MembersInjector<OfferCorporateCompanyDetail> injector;
    /**
     * These four wrappers call AppComponent on each get and cache nothing.
     */
    private Provider<Picasso> picassoProvider;
    private Provider<AppPreferences> utilsProvider;
    private Provider<RalroNoDbHelper> configProvider;
    private Provider<ApiService> featuresProvider;

    private DaggerCompanyDetailComponent(Builder builder) {
        // This is checked only with assertions enabled; build is the sole caller and always passes
        // itself.
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here: each create call takes providers assigned on earlier lines, so moving a
     * line above the ones it reads would hand it null.
     */
    private void initialize(final Builder builder) {
        // Creating these wrappers calls no AppComponent method; those calls happen at each get.
        this.picassoProvider = new PicassoProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        this.configProvider = new ConfigProvider(builder.appComponent);
        this.featuresProvider = new FeaturesProvider(builder.appComponent);
        this.presenterFactory = CompanyPresenterMembersInjector.create(utilsProvider, configProvider, featuresProvider);
        // DoubleCheck memoizes the first view returned by the factory.
        this.viewProvider = dagger.internal.DoubleCheck.provider(CompanyDetailModule_ProvideViewFactory.create(builder.module));
        this.presenterProvider = CompanyPresenterFactory.create(presenterFactory, viewProvider);
        this.injector = CompanyDetailMembersInjector.create(picassoProvider, presenterProvider);
    }

    @Override
    public void inject(OfferCorporateCompanyDetail fragment) {
        // Delegates to the injector built in initialize, which has Picasso and CompanyPresenter
        // providers.
        injector.injectMembers(fragment);
    }

    public static final class Builder {
        private CompanyDetailModule module;
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder setModule(CompanyDetailModule module) {
            // A null argument throws NullPointerException here rather than at build; calling a
            // setter twice keeps the last value.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Throws IllegalStateException naming the class that was never set, checking the module
         * before the AppComponent.
         */
        public CompanyDetailComponent build() {
            if (module == null) {
                throw new IllegalStateException(CompanyDetailModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerCompanyDetailComponent(this);
        }
    }

    private static class FeaturesProvider implements Provider<ApiService> {
        private final AppComponent appComponent;

        FeaturesProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ApiService get() {
            return getFeatures();
        }

        public ApiService getFeatures() {
            // Throws NullPointerException with this message whenever appComponent.apiService()
            // returns null.
            return Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class UtilsProvider implements Provider<AppPreferences> {
        private final AppComponent appComponent;

        UtilsProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public AppPreferences get() {
            return getUtils();
        }

        public AppPreferences getUtils() {
            // The AppPreferences comes from appComponent.sessionManager() on every get; null
            // throws NullPointerException with this message.
            return Preconditions.checkNotNull(appComponent.sessionManager(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies the RalroNoDbHelper returned by appComponent.analytics().
     */
    private static class ConfigProvider implements Provider<RalroNoDbHelper> {
        private final AppComponent appComponent;

        ConfigProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public RalroNoDbHelper get() {
            return getConfig();
        }

        public RalroNoDbHelper getConfig() {
            // A null result throws NullPointerException with this message; nothing is cached, so
            // each get asks again.
            return Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class PicassoProvider implements Provider<Picasso> {
        private final AppComponent appComponent;

        PicassoProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Picasso get() {
            return getPicasso();
        }

        public Picasso getPicasso() {
            // Applies the same null check to appComponent.picasso(), which is asked anew on each
            // get.
            return Preconditions.checkNotNull(appComponent.picasso(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
