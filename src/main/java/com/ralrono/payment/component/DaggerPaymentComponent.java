/*
 * Builds the payment screen's object graph by hand: ApiService, RalroNoDbHelper and AppPreferences
 * come from an AppComponent, the PaymentView comes from a PaymentModule, and these feed a
 * presenter factory whose output is injected into PaymentFragment. Obtain it through builder(),
 * set both the module and the app component, call build, then call inject on the fragment. Only
 * the view is cached; every fragment injection builds a new presenter, which gets its three fields
 * filled right after construction.
 */
package com.ralrono.payment.component;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.api.ApiService;
import com.ralrono.payment.contract.PaymentContract;
import com.ralrono.payment.presenter.PaymentPresenter;
import com.ralrono.payment.presenter.PresenterFactory;
import com.ralrono.payment.presenter.PresenterMembersInjector;
import com.ralrono.payment.view.PaymentFragment;
import com.ralrono.payment.view.PaymentFragmentMembersInjector;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class DaggerPaymentComponent implements PaymentComponent2 {
    /**
     * Each provider below asks the AppComponent again on every get and caches nothing.
     */
    private Provider<ApiService> repositoryProvider;

    private Provider<RalroNoDbHelper> dbHelperProvider;

    private Provider<AppPreferences> configProvider;

    private MembersInjector<PaymentPresenter> presenterMembersInjector;

    private Provider<PaymentContract.PaymentView> viewProvider;

    private Provider<PaymentPresenter> presenterProvider;

    private MembersInjector<PaymentFragment> fragmentMembersInjector;

    /**
     * Reached only through PaymentComponentBuilder.build, which has already checked that both
     * inputs are set.
     */
    private DaggerPaymentComponent(PaymentComponentBuilder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static PaymentComponentBuilder builder() {
        return new PaymentComponentBuilder();
    }

    /**
     * Order matters: each field is built from ones assigned before it, so the chain runs from the
     * app-level providers to the presenter injector, then the presenter factory, then the fragment
     * injector.
     */
    private void initialize(final PaymentComponentBuilder builder) {
        this.repositoryProvider =
                new RepositoryProvider(builder.appComponent);
        this.dbHelperProvider =
                new DbHelperProvider(builder.appComponent);
        this.configProvider =
                new AppConfigProvider(builder.appComponent);

        this.presenterMembersInjector =
                PresenterMembersInjector.create(
                        this.repositoryProvider, this.dbHelperProvider, this.configProvider);
        // DoubleCheck memoises the module's view, so every presenter from this component gets the
        // same view instance.
        this.viewProvider =
                DoubleCheck.provider(
                        PaymentModuleViewFactory.create(builder.module));
        // Not wrapped in DoubleCheck, so each get constructs a new PaymentPresenter.
        this.presenterProvider =
                PresenterFactory.create(this.presenterMembersInjector, this.viewProvider);
        this.fragmentMembersInjector =
                PaymentFragmentMembersInjector.create(this.presenterProvider);
    }

    @Override
    public void inject(PaymentFragment paymentFragment) {
        // Sets the fragment's presenter field from presenterProvider.
        fragmentMembersInjector.injectMembers(paymentFragment);
    }

    private static class RepositoryProvider implements Provider<ApiService> {
        private final AppComponent component;

        RepositoryProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public ApiService get() {
            // checkNotNull turns a null from the app component into a NullPointerException with
            // this message instead of passing null to the presenter.
            return Preconditions.checkNotNull(
                    component.apiService(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class DbHelperProvider implements Provider<RalroNoDbHelper> {
        private final AppComponent component;

        DbHelperProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public RalroNoDbHelper get() {
            // The database helper comes from the app component's analytics() method.
            return Preconditions.checkNotNull(
                    component.analytics(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class AppConfigProvider implements Provider<AppPreferences> {
        private final AppComponent component;

        AppConfigProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public AppPreferences get() {
            // The preferences come from the app component's sessionManager() method.
            return Preconditions.checkNotNull(
                    component.sessionManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    public static final class PaymentComponentBuilder {
        private PaymentModule module;

        private AppComponent appComponent;

        private PaymentComponentBuilder() {
        }

        /**
         * Fails fast with IllegalStateException naming whichever dependency was not set.
         */
        public PaymentComponent2 build() {
            if (module == null) {
                throw new IllegalStateException(PaymentModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerPaymentComponent(this);
        }

        public PaymentComponentBuilder setModule(PaymentModule module) {
            // Null arguments are rejected at set time, so build's null checks catch only setters
            // that were never called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public PaymentComponentBuilder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
