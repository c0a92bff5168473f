/*
 * Callers must give the Builder both SignUpModule and AppComponent, call build(), and then call
 * inject() on a SignUpFragment. initialize() builds the three AppComponent-backed providers, a
 * SignUpPresenter member injector over them, the view provider, and then the presenter and
 * fragment injectors. Only the view provider is wrapped in DoubleCheck.
 */
package com.ralrono.login.injection;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.login.contract.SignUpContract;
import com.ralrono.login.presenter.SignUpPresenter;
import com.ralrono.login.presenter.SignUpPresenterFactory;
import com.ralrono.login.presenter.SignUpPresenterMembersInjector;
import com.ralrono.login.view.SignUpFragment;
import com.ralrono.login.view.SignUpFragmentMembersInjector;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Connects SignUpFragment to a SignUpPresenter built from app-wide RalroNoDbHelper,
 * AppPreferences and ApiService plus one view from SignUpModule.
 */
public final class DaggerSignUpComponent implements SignUpComponent {
    private Provider<RalroNoDbHelper> coreProvider;

    private Provider<AppPreferences> utilsProvider;

    private Provider<ApiService> sessionProvider;

    /**
     * Member injector for SignUpPresenter, created from the RalroNoDbHelper, AppPreferences and
     * ApiService providers, passed in that order.
     */
    private MembersInjector<SignUpPresenter> presenterLazy;

    private Provider<SignUpContract.View2> viewProvider;

    private Provider<SignUpPresenter> presenterProvider;

    private MembersInjector<SignUpFragment> injector;

    private DaggerSignUpComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // These providers have to be assigned before presenterLazy, because their fields are
        // passed to SignUpPresenterMembersInjector.create and stay null until set.
        this.coreProvider = new CoreProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        this.sessionProvider = new SessionProvider(builder.appComponent);
        // The arguments go in core, utils, session order here, which differs from the order in
        // DaggerLogInComponent.
        this.presenterLazy = SignUpPresenterMembersInjector.create(coreProvider, utilsProvider, sessionProvider);
        // view provider cached for the component's lifetime
        this.viewProvider = dagger.internal.DoubleCheck.provider(SignUpModuleFactory.create(builder.module));
        // Combines the member injector with the view provider. The result is left unwrapped and
        // feeds the fragment injector.
        this.presenterProvider = SignUpPresenterFactory.create(presenterLazy, viewProvider);
        this.injector = SignUpFragmentMembersInjector.create(presenterProvider);
    }

    @Override
    public void inject(SignUpFragment signUpFragment) {
        // Runs the injector chain from initialize() against this fragment.
        injector.injectMembers(signUpFragment);
    }

    public static final class Builder {
        private SignUpModule module;

        private AppComponent appComponent;

        private Builder() {
        }

        public SignUpComponent build() {
            // Both inputs are required. For example, builder().appComponent(a).build() without
            // module(...) throws IllegalStateException("com.ralrono.login.injection.SignUpModule
            // must be set").
            if (module == null) {
                throw new IllegalStateException(SignUpModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerSignUpComponent(this);
        }

        public Builder module(SignUpModule module) {
            // Null is rejected here with a NullPointerException, so build() only has to detect a
            // module that was never set.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            // AppComponent is checked the same way, because every provider created in initialize()
            // reads from it.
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
