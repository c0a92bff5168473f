/*
 * Fills a HomeActivity's apiClient, dbHelper and prefs fields from three providers, taking one
 * value from each provider on every inject call. The constructor and create only store the
 * providers. injectMembers is the MembersInjector entry point and hands off to injectActivity,
 * which writes the fields. The provider named sessionProvider supplies the ApiClient, and
 * networkClientProvider supplies the RalroNoDbHelper.
 */
package com.ralrono;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivityInjector implements MembersInjector<HomeActivity> {
	private final Provider<ApiClient> sessionProvider;
	private final Provider<RalroNoDbHelper> networkClientProvider;
	private final Provider<AppPreferences> prefsProvider;

	public HomeActivityInjector(Provider<ApiClient> sessionProvider,
			Provider<RalroNoDbHelper> networkClientProvider, Provider<AppPreferences> prefsProvider) {
		// These checks run only when the JVM has assertions enabled; otherwise a null provider is
		// stored and fails at its first get() call.
		assert sessionProvider != null;
		this.sessionProvider = sessionProvider;
		assert networkClientProvider != null;
		this.networkClientProvider = networkClientProvider;
		assert prefsProvider != null;
		this.prefsProvider = prefsProvider;
	}

	public static MembersInjector<HomeActivity> create(Provider<ApiClient> sessionProvider,
			Provider<RalroNoDbHelper> networkClientProvider, Provider<AppPreferences> prefsProvider) {
		return new HomeActivityInjector(sessionProvider, networkClientProvider, prefsProvider);
	}

	@Override
	public void injectMembers(HomeActivity instance) {
		injectActivity(instance);
	}

	public void injectActivity(HomeActivity instance) {
		// A null activity is rejected before any provider is asked for a value.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.apiClient = sessionProvider.get();
		instance.dbHelper = networkClientProvider.get();
		instance.prefs = prefsProvider.get();
	}
}
