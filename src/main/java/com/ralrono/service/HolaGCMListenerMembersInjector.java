/*
 * Sets the ApiClient field requestQueue on a HolaGCMListenerService from the Provider given at
 * construction. injectMembers delegates to injectService, which rejects a null instance before it
 * asks the provider.
 */
package com.ralrono.service;

import com.ralrono.utils.ApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HolaGCMListenerMembersInjector implements MembersInjector<HolaGCMListenerService> {
  @Override
  public void injectMembers(HolaGCMListenerService instance) {
    injectService(instance);
  }

  private final Provider<ApiClient> requestQueueProvider;

  public HolaGCMListenerMembersInjector(Provider<ApiClient> requestQueueProvider) {  
    // Checked only when assertions are enabled; otherwise a null provider is stored and fails at
    // get().
    assert requestQueueProvider != null;
    this.requestQueueProvider = requestQueueProvider;
  }

  public static MembersInjector<HolaGCMListenerService> create(Provider<ApiClient> requestQueueProvider) {  
      return new HolaGCMListenerMembersInjector(requestQueueProvider);
  }

  public void injectService(HolaGCMListenerService instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // requestQueue has package access in the service, which lets this same-package class assign
    // it.
    instance.requestQueue = requestQueueProvider.get();
  }
}
