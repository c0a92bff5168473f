/*
 * A Dagger members injector that sets the fragment's requestManager and session fields from two
 * providers when the app component injects it. Each call to injectMembers reads both providers
 * again.
 */
package com.ralrono.order;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrdersPreviousFragment_MembersInjector
    implements MembersInjector<OrdersPreviousFragment> {
  private final Provider<ApiClient> requestManagerProvider;

  private final Provider<RalroNoDbHelper> sessionProvider;

  public OrdersPreviousFragment_MembersInjector(
      Provider<ApiClient> requestManagerProvider, Provider<RalroNoDbHelper> sessionProvider) {
    // These checks apply only when Java assertions are enabled; otherwise a null provider fails
    // later, in injectMembers.
    assert requestManagerProvider != null;
    this.requestManagerProvider = requestManagerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<OrdersPreviousFragment> create(
      Provider<ApiClient> requestManagerProvider, Provider<RalroNoDbHelper> sessionProvider) {
    return new OrdersPreviousFragment_MembersInjector(requestManagerProvider, sessionProvider);
  }

  @Override
  public void injectMembers(OrdersPreviousFragment instance) {
    // Rejects a null fragment before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each fragment gets a shared or a new instance depends on how the providers are
    // bound.
    instance.requestManager = requestManagerProvider.get();
    instance.session = sessionProvider.get();
  }
}
