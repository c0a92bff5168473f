/*
 * Fills a LocationPresenter's injected fields from four providers: Google API client, app
 * preferences, API service and database helper. The component builds one injector through create
 * and passes it to the presenter factory, which calls injectMembers on every new presenter right
 * after constructing it.
 */
package com.ralrono.location.presenter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationPresenterMembersInjector implements MembersInjector<LocationPresenter> {
	private final Provider<GoogleApiClient> clientProvider;

	private final Provider<AppPreferences> settingsProvider;

	private final Provider<ApiService> serviceProvider;

	private final Provider<RalroNoDbHelper> prefsProvider;

	/**
	 * The asserts check for null providers only when assertions are enabled; otherwise a null
	 * provider is stored and the error surfaces only when injectPresenter calls get on it.
	 */
	public LocationPresenterMembersInjector(
			Provider<GoogleApiClient> clientProvider, Provider<AppPreferences> settingsProvider,
			Provider<ApiService> serviceProvider, Provider<RalroNoDbHelper> prefsProvider) {
		assert clientProvider != null;
		this.clientProvider = clientProvider;
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
		assert serviceProvider != null;
		this.serviceProvider = serviceProvider;
		assert prefsProvider != null;
		this.prefsProvider = prefsProvider;
	}

	@Override
	public void injectMembers(LocationPresenter instance) {
		injectPresenter(instance);
	}

	public static MembersInjector<LocationPresenter> create(Provider<GoogleApiClient> clientProvider,
			Provider<AppPreferences> settingsProvider, Provider<ApiService> serviceProvider,
			Provider<RalroNoDbHelper> prefsProvider) {
		return new LocationPresenterMembersInjector(clientProvider, settingsProvider, serviceProvider, prefsProvider);
	}

	/**
	 * Refuses a null presenter, then assigns the four fields in order, calling each provider's get
	 * once; settingsProvider, serviceProvider and prefsProvider may reach the app component on
	 * every call, so each presenter gets freshly looked-up values.
	 */
	public void injectPresenter(LocationPresenter instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.googleClient = clientProvider.get();
		instance.settings = settingsProvider.get();
		instance.api = serviceProvider.get();
		instance.prefs = prefsProvider.get();
	}
}
