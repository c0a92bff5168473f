/*
 * Dagger factory for AddressFormPresenter. Each get() constructs one presenter around the view
 * from viewProvider, then fills its injected fields through the members injector before returning
 * it.
 */
package com.ralrono.address.presenter2;

import com.ralrono.address.presenter.AddAddressContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class AddressFormPresenterFactory implements Factory<AddressFormPresenter> {
    private final MembersInjector<AddressFormPresenter> membersInjector;
    private final Provider<AddAddressContract.View2> viewProvider;

    public AddressFormPresenterFactory(MembersInjector<AddressFormPresenter> membersInjector, Provider<AddAddressContract.View2> viewProvider) {
        // These asserts only run when the JVM has assertions enabled. Otherwise null providers are
        // stored and fail later, at get().
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override public AddressFormPresenter get() {
        return MembersInjectors.injectMembers(membersInjector, new AddressFormPresenter(viewProvider.get()));
    }

    public static Factory<AddressFormPresenter> create(MembersInjector<AddressFormPresenter> membersInjector, Provider<AddAddressContract.View2> viewProvider) {
        return new AddressFormPresenterFactory(membersInjector, viewProvider);
    }
}
