/*
 * Assigns a CompanyPresenter2 taken from a single provider to the presenter field of an
 * OfferCorporateSearchCompany; create wraps the constructor, and injectMembers does the
 * assignment.
 */
package com.ralrono.corporate.view;

import com.ralrono.corporate.presenter.CompanyPresenter2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchCompanyMembersInjector implements MembersInjector<OfferCorporateSearchCompany> {
    private final Provider<CompanyPresenter2> searchRepositoryProvider;

    public SearchCompanyMembersInjector(Provider<CompanyPresenter2> searchRepositoryProvider) {
        assert searchRepositoryProvider != null;
        this.searchRepositoryProvider = searchRepositoryProvider;
    }

    public static MembersInjector<OfferCorporateSearchCompany> create(Provider<CompanyPresenter2> searchRepositoryProvider) {
        return new SearchCompanyMembersInjector(searchRepositoryProvider);
    }

    @Override public void injectMembers(OfferCorporateSearchCompany instance) {
        // A null instance throws before the provider is asked for a presenter.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = searchRepositoryProvider.get();
    }
}
