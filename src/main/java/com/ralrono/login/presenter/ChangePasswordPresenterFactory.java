/*
 * Builds ChangePasswordPresenter instances for dependency injection. get() constructs a new
 * presenter around the view taken from viewProvider, then passes it to the members injector, which
 * fills its apiService and preferences fields. Each call returns a fresh presenter.
 */
package com.ralrono.login.presenter;

import com.ralrono.login.contract.ChangePasswordContract.ChangePasswordView;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ChangePasswordPresenterFactory implements Factory<ChangePasswordPresenter> {
    private final MembersInjector<ChangePasswordPresenter> membersInjector;
    private final Provider<ChangePasswordView> viewProvider;

    public ChangePasswordPresenterFactory(MembersInjector<ChangePasswordPresenter> membersInjector
            , Provider<ChangePasswordView> viewProvider) {

        // These asserts run only when Java assertions are enabled. Otherwise a null argument is
        // stored and fails later, in newInstance.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override
    public ChangePasswordPresenter get() {
        return newInstance();
    }

    public static Factory<ChangePasswordPresenter> create(MembersInjector<ChangePasswordPresenter> membersInjector
            , Provider<ChangePasswordView> viewProvider) {
        return new ChangePasswordPresenterFactory(membersInjector, viewProvider);
    }

    public ChangePasswordPresenter newInstance() {
        // MembersInjectors.injectMembers returns the same instance after injection, so the
        // presenter comes back with its fields already set.
        return MembersInjectors.injectMembers(membersInjector, new ChangePasswordPresenter(viewProvider.get()));
    }
}
