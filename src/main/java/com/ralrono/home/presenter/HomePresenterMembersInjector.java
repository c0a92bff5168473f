/*
 * Copies an ApiService, a RalroNoDbHelper and an AppPreferences from their Dagger providers into a
 * HomePresenter's protected fields, which the shared package lets it assign directly.
 */
package com.ralrono.home.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;

public final class HomePresenterMembersInjector implements dagger.MembersInjector<HomePresenter> {
    private final javax.inject.Provider<ApiService> apiServiceProvider;
    private final javax.inject.Provider<RalroNoDbHelper> cartStoreProvider;
    private final javax.inject.Provider<AppPreferences> sessionProvider;

    /**
     * The asserts run only when the JVM has assertions enabled; otherwise a null provider goes
     * unnoticed until injectFields calls it.
     */
    public HomePresenterMembersInjector(javax.inject.Provider<ApiService> apiServiceProvider, javax.inject.Provider<RalroNoDbHelper> cartStoreProvider, javax.inject.Provider<AppPreferences> sessionProvider) {
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert cartStoreProvider != null;
        this.cartStoreProvider = cartStoreProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    public static dagger.MembersInjector<HomePresenter> create(javax.inject.Provider<ApiService> apiServiceProvider, javax.inject.Provider<RalroNoDbHelper> cartStoreProvider, javax.inject.Provider<AppPreferences> sessionProvider) {
        return new HomePresenterMembersInjector(apiServiceProvider, cartStoreProvider, sessionProvider);
    }

    @Override
    public void injectMembers(HomePresenter instance) {
        injectFields(instance);
    }

    public void injectFields(HomePresenter instance) {
        // A null target fails fast with an explicit message rather than a bare
        // NullPointerException on the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection asks the providers again; whether the same instances come back depends on
        // how the component scopes them.
        instance.apiService = apiServiceProvider.get();
        instance.cartStore = cartStoreProvider.get();
        instance.session = sessionProvider.get();
    }
}
