/*
 * Dagger factory for AddressListPresenter. Each get() constructs one presenter around the view
 * from viewProvider, then injects apiService and prefs through the members injector before
 * returning it.
 */
package com.ralrono.address.presenter2;

import com.ralrono.address.presenter.AddressListContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class AddressListPresenterFactory implements Factory<AddressListPresenter> {
    private final MembersInjector<AddressListPresenter> membersInjector;
    private final Provider<AddressListContract.View2> viewProvider;

    public AddressListPresenterFactory(MembersInjector<AddressListPresenter> membersInjector, Provider<AddressListContract.View2> viewProvider) {
        // These asserts only run with JVM assertions enabled. Otherwise null providers are stored
        // and fail later, at get().
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override public AddressListPresenter get() {
        return MembersInjectors.injectMembers(membersInjector, new AddressListPresenter(viewProvider.get()));
    }

    public static Factory<AddressListPresenter> create(MembersInjector<AddressListPresenter> membersInjector, Provider<AddressListContract.View2> viewProvider) {
        return new AddressListPresenterFactory(membersInjector, viewProvider);
    }
}
