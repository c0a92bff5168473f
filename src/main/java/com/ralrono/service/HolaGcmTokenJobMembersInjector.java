/*
 * Sets requestQueue and prefs on a HolaGcmTokenJobIntentService from the two Providers given at
 * construction. injectMembers delegates to injectService, which throws NullPointerException for a
 * null target and then fills the fields in order, requestQueue first.
 */
package com.ralrono.service;

import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HolaGcmTokenJobMembersInjector implements MembersInjector<HolaGcmTokenJobIntentService> {
  @Override
  public void injectMembers(HolaGcmTokenJobIntentService instance) {
    injectService(instance);
  }

  private final Provider<ApiClient> requestQueueProvider;
  private final Provider<AppPreferences> prefsProvider;

  public HolaGcmTokenJobMembersInjector(Provider<ApiClient> requestQueueProvider, Provider<AppPreferences> prefsProvider) {  
    // These asserts check only when assertions are enabled; otherwise a null provider is stored
    // and fails later at get() in injectService.
    assert requestQueueProvider != null;
    this.requestQueueProvider = requestQueueProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<HolaGcmTokenJobIntentService> create(Provider<ApiClient> requestQueueProvider, Provider<AppPreferences> prefsProvider) {  
      return new HolaGcmTokenJobMembersInjector(requestQueueProvider, prefsProvider);
  }

  public void injectService(HolaGcmTokenJobIntentService instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are protected in the service, so this same-package class can assign them
    // directly.
    instance.requestQueue = requestQueueProvider.get();
    instance.prefs = prefsProvider.get();
  }
}
