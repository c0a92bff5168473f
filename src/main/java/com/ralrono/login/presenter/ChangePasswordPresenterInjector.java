/*
 * Fills the two injectable fields of ChangePasswordPresenter from providers. injectMembers
 * delegates to injectFields, which asks each provider on every call, and it runs right after the
 * constructor inside ChangePasswordPresenterFactory.newInstance.
 */
package com.ralrono.login.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ChangePasswordPresenterInjector implements MembersInjector<ChangePasswordPresenter> {
    private final Provider<ApiService> apiServiceProvider;
    private final Provider<AppPreferences> preferencesProvider;

    public ChangePasswordPresenterInjector(Provider<ApiService> apiServiceProvider
            , Provider<AppPreferences> preferencesProvider) {

        // As in the factory, these asserts take effect only when assertions are enabled.
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public void injectMembers(ChangePasswordPresenter instance) {
        injectFields(instance);
    }

    public static MembersInjector<ChangePasswordPresenter> create(Provider<ApiService> apiServiceProvider
            , Provider<AppPreferences> preferencesProvider) {
        return new ChangePasswordPresenterInjector(apiServiceProvider, preferencesProvider);
    }

    public void injectFields(ChangePasswordPresenter instance) {
        // A null presenter fails with an explicit NullPointerException before either provider is
        // queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // These direct writes work because both classes share the com.ralrono.login.presenter
        // package and the fields are protected.
        instance.apiService = apiServiceProvider.get();
        instance.preferences = preferencesProvider.get();
    }
}
