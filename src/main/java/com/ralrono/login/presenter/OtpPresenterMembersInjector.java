/*
 * Sets the three protected service fields of an OtpPresenter, calling each provider's get once per
 * injection. Whether instances are shared is therefore left to the providers. OtpPresenterFactory
 * runs it right after constructing each presenter, before any of the presenter's request methods
 * can use the fields.
 */
package com.ralrono.login.presenter;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class OtpPresenterMembersInjector
        implements MembersInjector
{
    private final Provider
            <ApiService> apiServiceProvider;
    private final Provider
            <AppPreferences> sessionManagerProvider;
    private final Provider
            <RalroNoDbHelper> appConfigProvider;
    
    /**
     * Takes Object to satisfy the raw MembersInjector interface; the cast throws
     * ClassCastException for anything that is not an OtpPresenter.
     */
    @Override
    public void injectMembers(Object o)
    {
        injectFields((OtpPresenter) o);
    }
    
    public OtpPresenterMembersInjector(Provider
                                               <ApiService> apiServiceProvider,
                                       Provider
                                               <AppPreferences> sessionManagerProvider,
                                       Provider
                                               <RalroNoDbHelper> appConfigProvider)
    {
        // These asserts run only with assertions enabled; otherwise a null provider is kept and
        // only fails when injectFields calls its get.
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
        assert appConfigProvider != null;
        this.appConfigProvider = appConfigProvider;
    }

    public static MembersInjector
            <OtpPresenter> create(
            Provider
                    <ApiService> apiServiceProvider,
            Provider
                    <AppPreferences> sessionManagerProvider,
            Provider
                    <RalroNoDbHelper> appConfigProvider)
    {
        return new OtpPresenterMembersInjector(
                apiServiceProvider,
                sessionManagerProvider,
                appConfigProvider);
    }
    
    public void injectFields(OtpPresenter instance)
    {
        // A null instance is rejected before any provider is called.
        if (instance == null) { throw new NullPointerException(
                "Cannot inject members into a null reference"); }
        instance.apiService = apiServiceProvider.get();
        instance.sessionManager = sessionManagerProvider.get();
        instance.appConfig = appConfigProvider.get();
    }
}
