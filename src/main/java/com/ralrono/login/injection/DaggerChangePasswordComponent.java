/*
 * Wires the change-password screen: ApiService and AppPreferences come from AppComponent, the view
 * comes from ChangePasswordModule, and from these a ChangePasswordPresenter provider is built and
 * injected into ChangePassword. Callers set both the module and AppComponent on the Builder, call
 * build(), then call inject(). Of the providers created here, only the view provider is wrapped in
 * DoubleCheck.
 */
package com.ralrono.login.injection;

import com.ralrono.api.ApiService;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.login.contract.ChangePasswordContract.ChangePasswordView;
import com.ralrono.login.presenter.ChangePasswordPresenter;
import com.ralrono.login.presenter.ChangePasswordPresenterFactory;
import com.ralrono.login.presenter.ChangePasswordPresenterInjector;
import com.ralrono.login.view.ChangePassword;
import com.ralrono.login.view.ChangePasswordMembersInjector;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerChangePasswordComponent implements ChangePasswordComponent {
    private Provider<ChangePasswordView> viewProvider;

    private Provider<ApiService> sessionProvider;

    private Provider<AppPreferences> utilsProvider;

    /**
     * Member injector for ChangePasswordPresenter, built from the ApiService and AppPreferences
     * providers and handed to the presenter factory together with the view provider.
     */
    private MembersInjector<ChangePasswordPresenter> presenterLazy;

    private Provider<ChangePasswordPresenter> presenterProvider;

    private MembersInjector<ChangePassword> injector;

    private DaggerChangePasswordComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // These providers are created first because their fields are passed to
        // ChangePasswordPresenterInjector.create below, and those fields stay null until they are
        // assigned here.
        this.sessionProvider = new SessionProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        this.presenterLazy = ChangePasswordPresenterInjector.create(sessionProvider, utilsProvider);
        // view provider cached for the component's lifetime
        this.viewProvider = dagger.internal.DoubleCheck.provider(ChangePasswordModuleFactory.create(builder.module));
        // Unlike viewProvider, this provider is not wrapped in DoubleCheck, so this class adds no
        // caching for it.
        this.presenterProvider = ChangePasswordPresenterFactory.create(presenterLazy, viewProvider);
        this.injector = ChangePasswordMembersInjector.create(presenterProvider);
    }

    @Override
    public void inject(ChangePassword changePassword) {
        // Fills the given screen's members through the injector chain built in initialize().
        injector.injectMembers(changePassword);
    }

    public static final class Builder {
        private ChangePasswordModule module;

        private AppComponent appComponent;

        private Builder() {
        }

        public ChangePasswordComponent build() {
            // Both inputs are required. For example, builder().appComponent(a).build() without
            // module(...) throws
            // IllegalStateException("com.ralrono.login.injection.ChangePasswordModule must be
            // set").
            if (module == null) {
                throw new IllegalStateException(
                        ChangePasswordModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerChangePasswordComponent(this);
        }

        public Builder module(ChangePasswordModule module) {
            // Null is rejected at once with a NullPointerException, so build() only has to detect
            // a module that was never set.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    private static class SessionProvider implements Provider<ApiService> {
        private final AppComponent component;

        SessionProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public ApiService get() {
            // apiService() is queried on every get() with no caching, and a null result throws a
            // NullPointerException.
            return Preconditions.checkNotNull(
                    component.apiService(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class UtilsProvider implements Provider<AppPreferences> {
        private final AppComponent component;

        UtilsProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public AppPreferences get() {
            // Takes AppPreferences from sessionManager(), which is also queried on every get() and
            // checked for null.
            return Preconditions.checkNotNull(
                    component.sessionManager(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
