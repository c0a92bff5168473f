/*
 * Builds CompanyPresenter2 for Dagger. Each get call creates a new presenter around a view taken
 * from presenterProvider, then passes it to the members injector, which fills apiService,
 * sessionManager and database. The asserts run only when JVM assertions are enabled.
 */
package com.ralrono.corporate.presenter;

import com.ralrono.corporate.contract.CompanySearchContract.CompanySearchView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class CompanyPresenterFactory2 implements Factory<CompanyPresenter2> {
	private final MembersInjector<CompanyPresenter2> membersInjector;

	private final Provider<CompanySearchView> presenterProvider;

	public  CompanyPresenterFactory2(MembersInjector<CompanyPresenter2> membersInjector, Provider<CompanySearchView> presenterProvider) {
		assert membersInjector != null;
		this.membersInjector = membersInjector;
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
	}

	@Override
	public CompanyPresenter2 get() {
		// Injection happens after construction, so the presenter's constructor cannot use the
		// injected fields.
		return MembersInjectors.injectMembers(
				membersInjector, new CompanyPresenter2(presenterProvider.get()));
	}

	public static Factory<CompanyPresenter2> create(
			MembersInjector<CompanyPresenter2> membersInjector, Provider<CompanySearchView> presenterProvider) {
		return new CompanyPresenterFactory2(membersInjector, presenterProvider);
	}
}
