/*
 * Dagger members injector that fills a CompanyPresenter's protected session, cartManager and
 * apiService fields from their providers. It sits in the presenter's package so it can write those
 * fields. Each injection asks every provider again, so the providers decide whether instances are
 * shared.
 */
package com.ralrono.corporate.presenter;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CompanyPresenterMembersInjector implements MembersInjector<CompanyPresenter> {
	private final Provider<AppPreferences> session;
	private final Provider<RalroNoDbHelper> cartManager;
	private final Provider<ApiService> apiService;

	public CompanyPresenterMembersInjector(Provider<AppPreferences> sessionProvider, Provider<RalroNoDbHelper> cartManagerProvider, Provider<ApiService> apiServiceProvider) {
		assert sessionProvider != null;
		this.session = sessionProvider;
		assert cartManagerProvider != null;
		this.cartManager = cartManagerProvider;
		assert apiServiceProvider != null;
		this.apiService = apiServiceProvider;
	}

	public static MembersInjector<CompanyPresenter> create(Provider<AppPreferences> sessionProvider,
														   Provider<RalroNoDbHelper> cartManagerProvider,
														   Provider<ApiService> apiServiceProvider) {
		return new CompanyPresenterMembersInjector(sessionProvider, cartManagerProvider, apiServiceProvider);
	}

	@Override
	public void injectMembers(CompanyPresenter instance) {
		// A null instance fails at once with an explicit message rather than at the first field
		// write.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.session = session.get();
		instance.cartManager = cartManager.get();
		instance.apiService = apiService.get();
	}
}
