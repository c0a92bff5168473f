/*
 * Builds CorporateDetailPresenter for Dagger. Each get call creates a new presenter around a view
 * from presenterProvider, then passes it to the members injector, which fills sessionManager,
 * apiService and database. The asserts in the constructor run only when assertions are enabled.
 */
package com.ralrono.corporate.presenter;

import com.ralrono.corporate.contract.StartedContract.StartedView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class CorporateDetailPresenterFactory implements Factory<CorporateDetailPresenter> {
	private final MembersInjector<CorporateDetailPresenter> membersInjector;

	private final Provider<StartedView> presenterProvider;

	public  CorporateDetailPresenterFactory(MembersInjector<CorporateDetailPresenter> membersInjector, Provider<StartedView> presenterProvider) {
		assert membersInjector != null;
		this.membersInjector = membersInjector;
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
	}

	@Override
	public CorporateDetailPresenter get() {
		// Because fields are injected after construction, the constructor cannot rely on them.
		return MembersInjectors.injectMembers(
				membersInjector, new CorporateDetailPresenter(presenterProvider.get()));
	}

	public static Factory<CorporateDetailPresenter> create(
			MembersInjector<CorporateDetailPresenter> membersInjector, Provider<StartedView> presenterProvider) {
		return new CorporateDetailPresenterFactory(membersInjector, presenterProvider);
	}
}
