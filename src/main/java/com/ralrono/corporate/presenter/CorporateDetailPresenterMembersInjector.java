/*
 * Fills CorporateDetailPresenter's three protected fields from providers; initialize uses the
 * database and the API, so injection has to be done first. Every call asks each provider again.
 * The constructor's asserts take effect only with assertions enabled.
 */
package com.ralrono.corporate.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CorporateDetailPresenterMembersInjector implements MembersInjector<CorporateDetailPresenter> {

	private final Provider<AppPreferences> sessionManager;

	private final Provider<ApiService> apiService;

	private final Provider<RalroNoDbHelper> database;

	public  CorporateDetailPresenterMembersInjector(
			Provider<AppPreferences> sessionManager, Provider<ApiService> apiService, Provider<RalroNoDbHelper> database) {
		assert sessionManager != null;
		this.sessionManager = sessionManager;
		assert apiService != null;
		this.apiService = apiService;
		assert database != null;
		this.database = database;
	}

	public static MembersInjector<CorporateDetailPresenter> create(
			Provider<AppPreferences> sessionManager, Provider<ApiService> apiService, Provider<RalroNoDbHelper> database) {
		return new CorporateDetailPresenterMembersInjector(sessionManager, apiService, database);
	}

	@Override
	public void injectMembers(final CorporateDetailPresenter instance) {
		// A null target fails at once with a NullPointerException, before any provider is called.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// Direct writes to the protected fields work because this class is in the presenter's
		// package.
		instance.sessionManager = sessionManager.get();
		instance.apiService = apiService.get();
		instance.database = database.get();
	}
}
