/*
 * Builds and holds the providers that fill an OfferCorporateStarted fragment. A Builder must get a
 * StartedModule and an AppComponent before build, and inject then passes the fragment to the
 * members injector. initialize first wraps AppComponent's Picasso, AppPreferences, ApiService and
 * RalroNoDbHelper, and feeds the last three into the CorporateDetailPresenter members injector. It
 * pairs that injector with the cached StartedView to make the presenter provider, and gives
 * Picasso and the presenter provider to the fragment's injector.
 */
package com.ralrono.corporate.di;

import com.ralrono.api.ApiService;
import com.ralrono.corporate.contract.StartedContract;
import com.ralrono.corporate.presenter.CorporateDetailPresenter;
import com.ralrono.corporate.presenter.CorporateDetailPresenterFactory;
import com.ralrono.corporate.presenter.CorporateDetailPresenterMembersInjector;
import com.ralrono.corporate.view.OfferCorporateStarted;
import com.ralrono.corporate.view.StartedMembersInjector;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerStartedComponent implements StartedComponent {
    private MembersInjector<CorporateDetailPresenter> presenterFactory;
    /**
     * Held behind DoubleCheck, so the module's view is read once and reused for later get calls.
     */
    private Provider<StartedContract.StartedView> viewProvider;
    private Provider<CorporateDetailPresenter> presenterProvider;
    private MembersInjector<OfferCorporateStarted> injector;
    /**
     * These wrappers hold only the AppComponent and query it on each get.
     */
    private Provider<Picasso> picassoProvider;
    private Provider<AppPreferences> utilsProvider;
    private Provider<ApiService> featuresProvider;
    private Provider<RalroNoDbHelper> configProvider;

    private DaggerStartedComponent(Builder builder) {
        // This is checked only when assertions are enabled; build always passes the builder
        // itself.
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each create call reads fields assigned on earlier lines, so the providers must be built
     * first; moving a create call above them would pass null.
     */
    private void initialize(final Builder builder) {
        this.picassoProvider = new PicassoProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        this.featuresProvider = new FeaturesProvider(builder.appComponent);
        this.configProvider = new ConfigProvider(builder.appComponent);
        this.presenterFactory = CorporateDetailPresenterMembersInjector.create(utilsProvider, featuresProvider, configProvider);
        // DoubleCheck memoizes the first view, so StartedModule_ProvideViewFactory.get runs once
        // per component.
        this.viewProvider = dagger.internal.DoubleCheck.provider(StartedModule_ProvideViewFactory.create(builder.module));
        this.presenterProvider = CorporateDetailPresenterFactory.create(presenterFactory, viewProvider);
        // The fragment injector takes the Picasso provider straight from AppComponent and the
        // presenter provider built above.
        this.injector = StartedMembersInjector.create(picassoProvider, presenterProvider);
    }

    @Override
    public void inject(OfferCorporateStarted fragment) {
        // This works only on a component returned by build, since initialize has run there.
        injector.injectMembers(fragment);
    }

    public static final class Builder {
        private StartedModule module;
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder setModule(StartedModule module) {
            // Rejects null immediately with NullPointerException; a second call replaces the
            // earlier module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Throws IllegalStateException naming the unset class, checking the module before the
         * AppComponent.
         */
        public StartedComponent build() {
            if (module == null) {
                throw new IllegalStateException(StartedModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerStartedComponent(this);
        }
    }

    /**
     * Supplies the RalroNoDbHelper returned by appComponent.analytics(), asking again on every
     * get(). Null throws NullPointerException.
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
            return Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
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
            // apiService() is asked on every get; null throws NullPointerException with this
            // message.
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
            // The AppPreferences comes from sessionManager() on each get, under the same null
            // check.
            return Preconditions.checkNotNull(appComponent.sessionManager(), "Cannot return null from a non-@Nullable component method");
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
            // Each get asks picasso() again, and a null result throws NullPointerException.
            return Preconditions.checkNotNull(appComponent.picasso(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
