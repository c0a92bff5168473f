/*
 * Acts as a Dagger MembersInjector for OfferCorporateStarted: each injectMembers call takes a
 * Picasso and a CorporateDetailPresenter from the providers and writes them into the fragment's
 * protected fields, which it can reach because both classes share a package.
 */
package com.ralrono.corporate.view;

import com.ralrono.corporate.presenter.CorporateDetailPresenter;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StartedMembersInjector implements MembersInjector<OfferCorporateStarted> {
    private final Provider<Picasso> picassoProvider;
    private final Provider<CorporateDetailPresenter> presenterProvider;

    public StartedMembersInjector(Provider<Picasso> picassoProvider,
            Provider<CorporateDetailPresenter> presenterProvider) {
        // The asserts are checked only when assertions are enabled at runtime.
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<OfferCorporateStarted> create(
            Provider<Picasso> picassoProvider, Provider<CorporateDetailPresenter> presenterProvider) {
        return new StartedMembersInjector(picassoProvider, presenterProvider);
    }

    @Override
    public void injectMembers(OfferCorporateStarted instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // After these two assignments the fragment has everything that onViewCreated and
        // showCompany use.
        instance.picasso = picassoProvider.get();
        instance.presenter = presenterProvider.get();
    }
}
