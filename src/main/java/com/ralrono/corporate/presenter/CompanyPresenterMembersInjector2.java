/*
 * Fills CompanyPresenter2's three protected fields from providers, and so must run before the
 * presenter's initialize. Each injectMembers call asks every provider for a value; whether those
 * values are shared instances depends on the providers. The constructor's asserts take effect only
 * with assertions enabled.
 */
package com.ralrono.corporate.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CompanyPresenterMembersInjector2 implements MembersInjector<CompanyPresenter2> {

	private final Provider<ApiService> apiService;

	private final Provider<AppPreferences> sessionManager;

	private final Provider<RalroNoDbHelper> database;

	public  CompanyPresenterMembersInjector2(
			Provider<ApiService> apiService, Provider<AppPreferences> sessionManager, Provider<RalroNoDbHelper> database) {
		assert apiService != null;
		this.apiService = apiService;
		assert sessionManager != null;
		this.sessionManager = sessionManager;
		assert database != null;
		this.database = database;
	}

	public static MembersInjector<CompanyPresenter2> create(
			Provider<ApiService> apiService, Provider<AppPreferences> sessionManager, Provider<RalroNoDbHelper> database
	) {
		return new CompanyPresenterMembersInjector2(apiService, sessionManager, database);
	}

	@Override
	public void injectMembers(final CompanyPresenter2 instance) {
		// A null target fails at once with a NullPointerException, before any provider is called.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// Writes go straight to the protected fields, which this class can reach because it is in
		// the same package.
		instance.apiService = apiService.get();
		instance.sessionManager = sessionManager.get();
		instance.database = database.get();
	}
}
