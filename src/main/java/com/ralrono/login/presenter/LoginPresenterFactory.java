/*
 * Builds LoginPresenter objects for Dagger's Factory interface. Each get call takes a view from
 * the view provider and passes it to the presenter's constructor. The new presenter then goes to
 * the members injector, which sets its remaining fields before it is returned. The static create
 * method wires the members injector and the view provider together.
 */
package com.ralrono.login.presenter;

import com.ralrono.login.contract.TruecallerLoginContract;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class LoginPresenterFactory implements Factory
{
    private final MembersInjector
            <LoginPresenter> membersInjector;
    private final Provider
            <TruecallerLoginContract.View2> viewProvider;
    
    @Override
    public Object get()
    {
        return createInstance();
    }
    
    public LoginPresenterFactory(MembersInjector
                    <LoginPresenter> membersInjector, Provider
                    <TruecallerLoginContract.View2> viewProvider)
    {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    /**
     * Construction comes before injection, so the injected fields are still null while the
     * LoginPresenter constructor runs and must not be used there.
     */
    public LoginPresenter createInstance()
    {
        return MembersInjectors.injectMembers(
                membersInjector, new LoginPresenter(viewProvider.get()));
    }

    /**
     * Typed as Factory<LoginPresenter> for callers, while get itself returns Object to satisfy the
     * raw interface.
     */
    public static Factory
            <LoginPresenter> create(MembersInjector
                                            <LoginPresenter> membersInjector, Provider
                                            <TruecallerLoginContract.View2> viewProvider)
    {
        return new LoginPresenterFactory(membersInjector, viewProvider);
    }
}
