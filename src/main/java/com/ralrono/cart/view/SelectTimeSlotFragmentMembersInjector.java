/*
 * Dagger members injector for SelectTimeSlotFragment: each injectMembers call takes an instance
 * from the given TimeSlotPresenter provider and writes it into the fragment's presenter field,
 * which the fragment uses from onViewCreated on.
 */
package com.ralrono.cart.view;

import com.ralrono.cart.checkout.TimeSlotPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SelectTimeSlotFragmentMembersInjector implements MembersInjector<SelectTimeSlotFragment> {
    private final Provider<TimeSlotPresenter> presenterProvider;

    public SelectTimeSlotFragmentMembersInjector(
            Provider<TimeSlotPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SelectTimeSlotFragment> create(
            Provider<TimeSlotPresenter> presenterProvider) {
        return new SelectTimeSlotFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(SelectTimeSlotFragment instance) {
        // A null target is rejected with a NullPointerException before the provider is asked for
        // anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
