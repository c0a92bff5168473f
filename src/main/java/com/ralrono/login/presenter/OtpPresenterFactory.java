/*
 * Builds OtpPresenter objects for Dagger's Factory interface. Each get call constructs a presenter
 * around the view from the view provider. It then runs the members injector, which sets
 * apiService, sessionManager and appConfig before the presenter is returned. The static create
 * method is the entry point that pairs the two collaborators.
 */
package com.ralrono.login.presenter;

import com.ralrono.login.contract.OtpContract;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class OtpPresenterFactory implements Factory
{
    private final MembersInjector
            <OtpPresenter> membersInjector;
    private final Provider
            <OtpContract.View2> viewProvider;
    
    @Override
    public Object get()
    {
        return createInstance();
    }
    
    public OtpPresenterFactory(MembersInjector
                                       <OtpPresenter> membersInjector,
                               Provider
                                       <OtpContract.View2> viewProvider)
    {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    /**
     * The fields the presenter uses for network calls are set only after the constructor returns,
     * so the constructor must not use them.
     */
    public OtpPresenter createInstance()
    {
        return MembersInjectors.injectMembers(
                membersInjector,
                new OtpPresenter(viewProvider.get()));
    }

    /**
     * The result is typed as Factory<OtpPresenter> for callers, while get still returns Object to
     * satisfy the raw interface.
     */
    public static Factory
            <OtpPresenter> create(MembersInjector
                                          <OtpPresenter> membersInjector,
                                  Provider
                                          <OtpContract.View2> viewProvider)
    {
        return new OtpPresenterFactory(membersInjector, viewProvider);
    }
}
