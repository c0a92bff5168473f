/*
 * Builds and holds the providers that fill an OfferCorporateSearchCompany fragment. A Builder must
 * receive a SearchCompanyModule and an AppComponent before build; inject then hands the fragment
 * to the members injector. initialize wires ApiService, AppPreferences and RalroNoDbHelper
 * wrappers over AppComponent into the presenter's members injector. It combines that injector with
 * the cached search view into a CompanyPresenter2 provider and gives only that provider to the
 * fragment's injector, so no Picasso is supplied.
 */
package com.ralrono.corporate.di;

import com.ralrono.api.ApiService;
import com.ralrono.corporate.contract.CompanySearchContract;
import com.ralrono.corporate.presenter.CompanyPresenter2;
import com.ralrono.corporate.presenter.CompanyPresenterFactory2;
import com.ralrono.corporate.presenter.CompanyPresenterMembersInjector2;
import com.ralrono.corporate.view.OfferCorporateSearchCompany;
import com.ralrono.corporate.view.SearchCompanyMembersInjector;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerSearchCompanyComponent implements SearchCompanyComponent {
    private MembersInjector<CompanyPresenter2> presenterFactory;
    /**
     * DoubleCheck wrapping means SearchCompanyModule.getView is read at most once per component.
     */
    private Provider<CompanySearchContract.CompanySearchView> viewProvider;
    private Provider<CompanyPresenter2> presenterProvider;
    private MembersInjector<OfferCorporateSearchCompany> injector;
    private Provider<ApiService> featuresProvider;
    private Provider<AppPreferences> utilsProvider;
    private Provider<RalroNoDbHelper> configProvider;

    private DaggerSearchCompanyComponent(Builder builder) {
        // This is checked only when assertions are enabled.
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The providers are created before the create calls that take them; reordering these lines
     * would pass null.
     */
    private void initialize(final Builder builder) {
        this.featuresProvider = new FeaturesProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        this.configProvider = new ConfigProvider(builder.appComponent);
        this.presenterFactory = CompanyPresenterMembersInjector2.create(featuresProvider, utilsProvider, configProvider);
        this.viewProvider = dagger.internal.DoubleCheck.provider(SearchCompanyModule_ProvideViewFactory.create(builder.module));
        this.presenterProvider = CompanyPresenterFactory2.create(presenterFactory, viewProvider);
        // The fragment injector gets the presenter provider alone.
        this.injector = SearchCompanyMembersInjector.create(presenterProvider);
    }

    @Override
    public void inject(OfferCorporateSearchCompany fragment) {
        injector.injectMembers(fragment);
    }

    public static final class Builder {
        private SearchCompanyModule module;
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder setModule(SearchCompanyModule module) {
            // Null is rejected here with NullPointerException instead of surfacing at build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Throws IllegalStateException naming whichever of the module or AppComponent is still
         * unset, checking the module first.
         */
        public SearchCompanyComponent build() {
            if (module == null) {
                throw new IllegalStateException(SearchCompanyModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerSearchCompanyComponent(this);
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
            // The ApiService is fetched from appComponent.apiService() on every get, with the same
            // null check.
            return Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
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
            // Nothing is cached: each get calls analytics() again, and a null result throws
            // NullPointerException.
            return Preconditions.checkNotNull(appComponent.analytics(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
