/*
 * Callers must give the Builder both OtpConfirmationModule and AppComponent, call build(), and
 * then call inject() on an OtpConfirmation screen. initialize() builds three AppComponent-backed
 * providers, an OtpPresenter member injector over them, the view provider, and then the presenter
 * and screen injectors in that order. Only the view provider is wrapped in DoubleCheck.
 */
package com.ralrono.login.injection;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.login.contract.OtpContract;
import com.ralrono.login.presenter.OtpPresenter;
import com.ralrono.login.presenter.OtpPresenterFactory;
import com.ralrono.login.presenter.OtpPresenterMembersInjector;
import com.ralrono.login.view.OtpConfirmation;
import com.ralrono.login.view.OtpConfirmationMembersInjector;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Connects OtpConfirmation to an OtpPresenter built from app-wide ApiService, AppPreferences and
 * RalroNoDbHelper plus one view from OtpConfirmationModule.
 */
public final class DaggerOtpConfirmationComponent implements OtpConfirmationComponent {
    private Provider<OtpContract.View2> viewProvider;

    private Provider<ApiService> sessionProvider;

    private Provider<AppPreferences> utilsProvider;

    private Provider<RalroNoDbHelper> coreProvider;

    /**
     * Member injector for OtpPresenter, created from the ApiService, AppPreferences and
     * RalroNoDbHelper providers, passed in that order.
     */
    private MembersInjector<OtpPresenter> presenterLazy;

    private Provider<OtpPresenter> presenterProvider;

    private MembersInjector<OtpConfirmation> injector;

    private DaggerOtpConfirmationComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // The session, utils and core providers must be assigned before presenterLazy, because
        // their fields are passed to OtpPresenterMembersInjector.create and are null until set.
        this.sessionProvider = new SessionProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        this.coreProvider = new CoreProvider(builder.appComponent);
        // The arguments go in session, utils, core order here, which differs from the order in
        // DaggerLogInComponent and DaggerSignUpComponent.
        this.presenterLazy =
                OtpPresenterMembersInjector.create(sessionProvider, utilsProvider, coreProvider);
        // view provider cached for the component's lifetime
        this.viewProvider = dagger.internal.DoubleCheck.provider(OtpConfirmationModuleFactory.create(builder.module));
        // The presenter provider combines the member injector with the view provider and gets no
        // DoubleCheck wrapper of its own.
        this.presenterProvider = OtpPresenterFactory.create(presenterLazy, viewProvider);
        this.injector = OtpConfirmationMembersInjector.create(presenterProvider);
    }

    @Override
    public void inject(OtpConfirmation otpConfirmation) {
        // Fills the screen's members through the injector chain set up in initialize().
        injector.injectMembers(otpConfirmation);
    }

    public static final class Builder {
        private OtpConfirmationModule module;

        private AppComponent appComponent;

        private Builder() {
        }

        public OtpConfirmationComponent build() {
            // Both inputs are required. For example, builder().appComponent(a).build() without
            // module(...) throws
            // IllegalStateException("com.ralrono.login.injection.OtpConfirmationModule must be
            // set").
            if (module == null) {
                throw new IllegalStateException(
                        OtpConfirmationModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerOtpConfirmationComponent(this);
        }

        public Builder module(OtpConfirmationModule module) {
            // Null is rejected here with a NullPointerException, so an unset module can only mean
            // module() was never called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            // AppComponent is checked the same way, because all three providers read from it.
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

    /**
     * Supplies RalroNoDbHelper from analytics(), queried again on every get(). A null result
     * throws NullPointerException.
     */
    private static class CoreProvider implements Provider<RalroNoDbHelper> {
        private final AppComponent component;

        CoreProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public RalroNoDbHelper get() {
            return Preconditions.checkNotNull(
                    component.analytics(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
