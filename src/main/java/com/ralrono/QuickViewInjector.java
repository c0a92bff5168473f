/*
 * Keeps two providers and takes one value from each on every inject. create and the constructor
 * only store them, while injectMembers hands off to injectQuickView, which writes the two fields.
 */
package com.ralrono;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets session and preferences on a QuickView. The provider named networkClientProvider supplies a
 * RalroNoDbHelper.
 */
public final class QuickViewInjector implements MembersInjector<QuickView> {
	private final Provider<RalroNoDbHelper> networkClientProvider;
	private final Provider<AppPreferences> prefsProvider;

	public QuickViewInjector(Provider<RalroNoDbHelper> networkClientProvider,
			Provider<AppPreferences> prefsProvider) {
		// These asserts check only when assertions are enabled at runtime; otherwise a null
		// provider surfaces later as a NullPointerException inside injectQuickView.
		assert networkClientProvider != null;
		this.networkClientProvider = networkClientProvider;
		assert prefsProvider != null;
		this.prefsProvider = prefsProvider;
	}

	public static MembersInjector<QuickView> create(Provider<RalroNoDbHelper> networkClientProvider,
			Provider<AppPreferences> prefsProvider) {
		return new QuickViewInjector(networkClientProvider, prefsProvider);
	}

	@Override
	public void injectMembers(QuickView instance) {
		injectQuickView(instance);
	}

	public void injectQuickView(QuickView instance) {
		// Rejecting a null view first means neither provider is called for it.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.session = networkClientProvider.get();
		instance.preferences = prefsProvider.get();
	}
}
