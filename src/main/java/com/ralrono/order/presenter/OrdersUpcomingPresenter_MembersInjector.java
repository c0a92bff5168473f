/*
 * Fills an upcoming-orders presenter's apiService field from its provider, asking the provider on
 * each call. A null presenter is rejected with a NullPointerException.
 */
package com.ralrono.order.presenter;

import com.ralrono.api.ApiService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrdersUpcomingPresenter_MembersInjector implements MembersInjector<OrdersUpcomingPresenter> {
  private final Provider<ApiService> apiServiceProvider;

  public OrdersUpcomingPresenter_MembersInjector(Provider<ApiService> apiServiceProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<OrdersUpcomingPresenter> create(Provider<ApiService> apiServiceProvider) {
    return new OrdersUpcomingPresenter_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(OrdersUpcomingPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A direct field write works because apiService is protected and this class sits in the
    // presenter's package, so no setter is needed.
    instance.apiService = apiServiceProvider.get();
  }
}
