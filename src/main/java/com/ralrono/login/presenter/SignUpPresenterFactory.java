/*
 * Builds SignUpPresenter objects for Dagger's Factory interface. Each get call constructs a
 * presenter around a view from the view provider. It then runs the members injector, which sets
 * appConfig, sessionManager and apiService before the presenter is returned. The static create
 * method is the entry point that pairs the two collaborators.
 */
package com.ralrono.login.presenter;

import com.ralrono.login.contract.SignUpContract;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class SignUpPresenterFactory implements Factory
{
    private final MembersInjector
            <SignUpPresenter> membersInjector;
    private final Provider
            <SignUpContract.View2> viewProvider;
    
    @Override
    public Object get()
    {
        return createInstance();
    }
    
    public SignUpPresenterFactory(MembersInjector
                                          <SignUpPresenter> membersInjector,
                                  Provider
                                          <SignUpContract.View2> viewProvider)
    {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    /**
     * Injection happens after construction, so the constructor cannot rely on appConfig or
     * apiService. restoreArguments reads appConfig, so it must run only on a presenter returned
     * from here.
     */
    public SignUpPresenter createInstance()
    {
        return MembersInjectors.injectMembers(
                membersInjector,
                new SignUpPresenter(viewProvider.get()));
    }

    /**
     * The result is typed as Factory<SignUpPresenter> for callers, while get returns Object to
     * satisfy the raw interface.
     */
    public static Factory
            <SignUpPresenter> create(MembersInjector
                                             <SignUpPresenter> membersInjector,
                                     Provider
                                             <SignUpContract.View2> viewProvider)
    {
        return new SignUpPresenterFactory(membersInjector, viewProvider);
    }
}
