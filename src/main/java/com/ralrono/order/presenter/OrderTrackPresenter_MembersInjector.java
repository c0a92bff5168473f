/*
 * Sets a tracking presenter's apiService field from the provider, asking the provider for a value
 * on every injectMembers call. A null presenter is rejected with a NullPointerException before the
 * provider is touched.
 */
package com.ralrono.order.presenter;

import com.ralrono.api.ApiService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrderTrackPresenter_MembersInjector implements MembersInjector<OrderTrackPresenter> {
  private final Provider<ApiService> apiServiceProvider;

  public OrderTrackPresenter_MembersInjector(Provider<ApiService> apiServiceProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<OrderTrackPresenter> create(Provider<ApiService> apiServiceProvider) {
    return new OrderTrackPresenter_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(OrderTrackPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A direct field write works because apiService is protected and this class shares the
    // presenter's package.
    instance.apiService = apiServiceProvider.get();
  }
}
