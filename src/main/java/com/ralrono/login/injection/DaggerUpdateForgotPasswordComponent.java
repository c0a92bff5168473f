/*
 * Wires the forgot-password update screen: ApiService and AppPreferences come from AppComponent,
 * the view comes from UpdateForgotPasswordModule, and a ResetPasswordPresenter provider built from
 * them is injected into UpdateForgotPassword. Callers set both the module and AppComponent on the
 * Builder, call build(), then call inject(). Only the view provider is wrapped in DoubleCheck.
 */
package com.ralrono.login.injection;

import com.ralrono.api.ApiService;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.login.contract.UpdateForgotPasswordContract;
import com.ralrono.login.presenter.ResetPasswordPresenter;
import com.ralrono.login.presenter.ResetPasswordPresenterFactory;
import com.ralrono.login.presenter.ResetPasswordPresenterMembersInjector;
import com.ralrono.login.view.UpdateForgotPassword;
import com.ralrono.login.view.UpdateForgotPasswordMembersInjector;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerUpdateForgotPasswordComponent implements UpdateForgotPasswordComponent {
    private Provider<UpdateForgotPasswordContract.View2> viewProvider;

    private Provider<ApiService> sessionProvider;

    private Provider<AppPreferences> utilsProvider;

    /**
     * Member injector for ResetPasswordPresenter, created from the ApiService and AppPreferences
     * providers, passed in that order.
     */
    private MembersInjector<ResetPasswordPresenter> presenterLazy;

    private Provider<ResetPasswordPresenter> presenterProvider;

    private MembersInjector<UpdateForgotPassword> injector;

    private DaggerUpdateForgotPasswordComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // The two AppComponent providers come first because their fields are passed to
        // ResetPasswordPresenterMembersInjector.create below and are null until assigned.
        this.sessionProvider = new SessionProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        this.presenterLazy = ResetPasswordPresenterMembersInjector.create(sessionProvider, utilsProvider);
        // view provider cached for the component's lifetime
        this.viewProvider = dagger.internal.DoubleCheck.provider(UpdateForgotPasswordModuleFactory.create(builder.module));
        // Combines the member injector with the view provider. The result is left unwrapped and
        // feeds the screen injector.
        this.presenterProvider = ResetPasswordPresenterFactory.create(presenterLazy, viewProvider);
        this.injector = UpdateForgotPasswordMembersInjector.create(presenterProvider);
    }

    @Override
    public void inject(UpdateForgotPassword updateForgotPassword) {
        // Fills the given screen's members through the chain built in initialize().
        injector.injectMembers(updateForgotPassword);
    }

    public static final class Builder {
        private UpdateForgotPasswordModule module;

        private AppComponent appComponent;

        private Builder() {
        }

        public UpdateForgotPasswordComponent build() {
            // Both inputs are required. For example, builder().appComponent(a).build() without
            // module(...) throws
            // IllegalStateException("com.ralrono.login.injection.UpdateForgotPasswordModule must
            // be set").
            if (module == null) {
                throw new IllegalStateException(
                        UpdateForgotPasswordModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerUpdateForgotPasswordComponent(this);
        }

        public Builder module(UpdateForgotPasswordModule module) {
            // Null is rejected here with a NullPointerException, so build() only has to detect a
            // module that was never set.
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
            // apiService() is asked again on every get() with no caching, and a null result throws
            // a NullPointerException.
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
            // Takes AppPreferences from sessionManager() on every get() and checks it for null.
            return Preconditions.checkNotNull(
                    component.sessionManager(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
