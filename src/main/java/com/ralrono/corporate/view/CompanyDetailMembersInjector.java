/*
 * Writes a Picasso instance and a CompanyPresenter into the fields of an
 * OfferCorporateCompanyDetail, acting as a Dagger MembersInjector. The constructor, or create,
 * keeps the two providers, and each injectMembers call takes one value from each provider and
 * assigns it directly.
 */
package com.ralrono.corporate.view;

import com.ralrono.corporate.presenter.CompanyPresenter;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CompanyDetailMembersInjector implements MembersInjector<OfferCorporateCompanyDetail> {
    private final Provider<Picasso> picassoProvider;
    private final Provider<CompanyPresenter> repositoryProvider;

    public CompanyDetailMembersInjector(Provider<Picasso> picassoProvider,
            Provider<CompanyPresenter> repositoryProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored as is.
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<OfferCorporateCompanyDetail> create(
            Provider<Picasso> picassoProvider, Provider<CompanyPresenter> repositoryProvider) {
        return new CompanyDetailMembersInjector(picassoProvider, repositoryProvider);
    }

    @Override
    public void injectMembers(OfferCorporateCompanyDetail instance) {
        // A null target is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.picasso = picassoProvider.get();
        instance.presenter = repositoryProvider.get();
    }
}
