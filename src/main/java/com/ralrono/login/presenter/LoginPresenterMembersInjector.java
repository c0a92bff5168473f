/*
 * Fills a LoginPresenter's service fields after construction, and LoginPresenterFactory runs it on
 * every presenter it builds. The fields are not named like their sources: the RalroNoDbHelper
 * provider feeds smsService, the ApiService provider feeds apiService, and the AppPreferences
 * provider feeds preferences.
 */
package com.ralrono.login.presenter;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Sets a LoginPresenter's smsService, apiService and preferences fields from their providers.
 * Each provider's get is called again on every injection.
 */
public final class LoginPresenterMembersInjector
        implements MembersInjector
{
    private final Provider
            <RalroNoDbHelper> appConfigProvider;
    private final Provider
            <ApiService> apiServiceProvider;
    private final Provider
            <AppPreferences> sessionManagerProvider;
    
    /**
     * Takes Object to satisfy the raw MembersInjector interface; an argument that is not a
     * LoginPresenter fails with ClassCastException at the cast.
     */
    @Override
    public void injectMembers(Object o)
    {
        injectFields((LoginPresenter) o);
    }
    
    public LoginPresenterMembersInjector(Provider<RalroNoDbHelper>
                                                 appConfigProvider, Provider
                                                 <ApiService> apiServiceProvider, Provider
                                                 <AppPreferences> sessionManagerProvider)
    {
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and only fails once injectFields calls its get.
        assert appConfigProvider != null;
        this.appConfigProvider = appConfigProvider;
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
    }
    
    public static MembersInjector
            <LoginPresenter> create(Provider
                                            <RalroNoDbHelper> appConfigProvider, Provider
                                            <ApiService> apiServiceProvider, Provider
                                            <AppPreferences> sessionManagerProvider)
    {
        return new LoginPresenterMembersInjector(
                appConfigProvider,
                apiServiceProvider,
                sessionManagerProvider);
    }
    
    public void injectFields(LoginPresenter instance)
    {
        // A null instance is rejected before any provider is touched, so no provider's get runs
        // for it.
        if (instance == null) { throw new NullPointerException(
                "Cannot inject members into a null reference"); }
        // The three assignments are independent of one another, so their order does not matter to
        // the presenter.
        instance.smsService = appConfigProvider.get();
        instance.apiService = apiServiceProvider.get();
        instance.preferences = sessionManagerProvider.get();
    }
}
