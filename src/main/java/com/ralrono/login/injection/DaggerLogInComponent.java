/*
 * Callers must give the Builder both LogInModule and AppComponent, call build(), and then call
 * inject() on a LogInFragment. The fragment's members come from a LoginPresenter provider that
 * combines a member injector, fed by three AppComponent-backed providers, with the view provider.
 * Only the view provider is wrapped in DoubleCheck; the other three query AppComponent on each
 * get().
 */
package com.ralrono.login.injection;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.login.contract.TruecallerLoginContract;
import com.ralrono.login.presenter.LoginPresenter;
import com.ralrono.login.presenter.LoginPresenterFactory;
import com.ralrono.login.presenter.LoginPresenterMembersInjector;
import com.ralrono.login.view.LogInFragment;
import com.ralrono.login.view.LogInFragmentMembersInjector;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Connects LogInFragment to a LoginPresenter built from app-wide RalroNoDbHelper, ApiService and
 * AppPreferences plus one view from LogInModule.
 */
public final class DaggerLogInComponent implements LogInComponent {
    private Provider<TruecallerLoginContract.View2> viewProvider;

    private Provider<RalroNoDbHelper> coreProvider;

    private Provider<ApiService> sessionProvider;

    private Provider<AppPreferences> utilsProvider;

    /**
     * Member injector for LoginPresenter, created from the RalroNoDbHelper, ApiService and
     * AppPreferences providers, passed in that order.
     */
    private MembersInjector<LoginPresenter> presenterLazy;

    private Provider<LoginPresenter> presenterProvider;

    private MembersInjector<LogInFragment> injector;

    private DaggerLogInComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // The three AppComponent providers are built first because their fields are passed to
        // LoginPresenterMembersInjector.create below, and those fields would otherwise still be
        // null.
        this.coreProvider = new CoreProvider(builder.appComponent);
        this.sessionProvider = new SessionProvider(builder.appComponent);
        this.utilsProvider = new UtilsProvider(builder.appComponent);
        this.presenterLazy = LoginPresenterMembersInjector.create(coreProvider, sessionProvider, utilsProvider);
        // view provider cached for the component's lifetime
        this.viewProvider = dagger.internal.DoubleCheck.provider(LogInModuleFactory.create(builder.module));
        // Combines the member injector with the view provider. The result is left unwrapped and
        // feeds the fragment's injector on the next line.
        this.presenterProvider = LoginPresenterFactory.create(presenterLazy, viewProvider);
        this.injector = LogInFragmentMembersInjector.create(presenterProvider);
    }

    @Override
    public void inject(LogInFragment logInFragment) {
        // Runs the injector chain from initialize() against this fragment.
        injector.injectMembers(logInFragment);
    }

    public static final class Builder {
        private LogInModule module;

        private AppComponent appComponent;

        private Builder() {
        }

        public LogInComponent build() {
            // Both inputs are required. For example, builder().appComponent(a).build() without
            // module(...) throws IllegalStateException("com.ralrono.login.injection.LogInModule
            // must be set").
            if (module == null) {
                throw new IllegalStateException(LogInModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerLogInComponent(this);
        }

        public Builder module(LogInModule module) {
            // Null is rejected here with a NullPointerException, so build() only has to detect a
            // module that was never set.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            // The same null rejection applies to AppComponent, which every provider in
            // initialize() reads from.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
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

    private static class SessionProvider implements Provider<ApiService> {
        private final AppComponent component;

        SessionProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public ApiService get() {
            // apiService() is asked again on every get() with no caching, and a null result throws
            // a NullPointerException with this message.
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
