/*
 * Sets the three protected service fields of a SignUpPresenter from their providers, calling each
 * provider's get once per injection. SignUpPresenterFactory runs it on every new presenter before
 * returning it. Until then, any presenter method that reads appConfig, sessionManager or
 * apiService would find null.
 */
package com.ralrono.login.presenter;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class SignUpPresenterMembersInjector
        implements MembersInjector
{
    private final Provider
            <RalroNoDbHelper> appConfigProvider;
    private final Provider
            <AppPreferences> sessionManagerProvider;
    private final Provider
            <ApiService> apiServiceProvider;
    
    /**
     * Takes Object to satisfy the raw MembersInjector interface; the cast throws
     * ClassCastException for anything that is not a SignUpPresenter.
     */
    @Override
    public void injectMembers(Object o)
    {
        injectFields((SignUpPresenter) o);
    }
    
    public SignUpPresenterMembersInjector(Provider
                                                  <RalroNoDbHelper> appConfigProvider,
                                          Provider
                                                  <AppPreferences> sessionManagerProvider,
                                          Provider
                                                  <ApiService> apiServiceProvider)
    {
        // These asserts run only with assertions enabled; otherwise a null provider is kept and
        // only fails when injectFields calls its get.
        assert appConfigProvider != null;
        this.appConfigProvider = appConfigProvider;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
    }

    public static MembersInjector
            <SignUpPresenter> create(
            Provider
                    <RalroNoDbHelper> appConfigProvider,
            Provider
                    <AppPreferences> sessionManagerProvider,
            Provider
                    <ApiService> apiServiceProvider)
    {
        return new SignUpPresenterMembersInjector(
                appConfigProvider,
                sessionManagerProvider,
                apiServiceProvider);
    }
    
    public void injectFields(SignUpPresenter instance)
    {
        // A null instance is rejected before any provider is called.
        if (instance == null) { throw new NullPointerException(
                "Cannot inject members into a null reference"); }
        instance.appConfig = appConfigProvider.get();
        instance.sessionManager = sessionManagerProvider.get();
        instance.apiService = apiServiceProvider.get();
    }
}
