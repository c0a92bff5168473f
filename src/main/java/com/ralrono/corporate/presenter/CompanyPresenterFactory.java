/*
 * Dagger factory that builds a CompanyPresenter from the provided view and passes it through the
 * members injector, so session, cartManager and apiService are set before the caller gets it. Each
 * get call builds a new presenter.
 */
package com.ralrono.corporate.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import com.ralrono.corporate.contract.CompanyDetailContract;

public final class CompanyPresenterFactory implements Factory<CompanyPresenter> {
	private final MembersInjector<CompanyPresenter> membersInjector;
	private final Provider<CompanyDetailContract.CompanyDetailView> view;

	public CompanyPresenterFactory(MembersInjector<CompanyPresenter> membersInjector, Provider<CompanyDetailContract.CompanyDetailView> companyDetailViewProvider) {
		// These checks run only when assertions are enabled; otherwise a null provider fails
		// later, inside get.
		assert membersInjector != null;
		this.membersInjector = membersInjector;
		assert companyDetailViewProvider != null;
		this.view = companyDetailViewProvider;
	}

	@Override
	public CompanyPresenter get() {
		return MembersInjectors.injectMembers(membersInjector, new CompanyPresenter(view.get()));
	}

	public static Factory<CompanyPresenter> create(MembersInjector<CompanyPresenter> membersInjector,
												   Provider<CompanyDetailContract.CompanyDetailView> companyDetailViewProvider) {
		return new CompanyPresenterFactory(membersInjector, companyDetailViewProvider);
	}
}
