/*
 * Builds a new upcoming-orders presenter on each get. It takes the view from the provider and
 * constructs the presenter, which registers its status receiver at that moment, then injects
 * apiService. Because the constructor runs first, the view must already be able to supply its host
 * activity when get is called.
 */
package com.ralrono.order.presenter;

import com.ralrono.order.contract.OrdersUpcomingContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class OrdersUpcomingPresenter_Factory implements Factory<OrdersUpcomingPresenter> {
  private final MembersInjector<OrdersUpcomingPresenter> membersInjector;

  private final Provider<OrdersUpcomingContract.OrdersUpcomingView> view;

  public OrdersUpcomingPresenter_Factory(
      MembersInjector<OrdersUpcomingPresenter> membersInjector,
      Provider<OrdersUpcomingContract.OrdersUpcomingView> view) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert view != null;
    this.view = view;
  }

  @Override
  public OrdersUpcomingPresenter get() {
    return MembersInjectors.injectMembers(membersInjector, new OrdersUpcomingPresenter(view.get()));
  }

  public static Factory<OrdersUpcomingPresenter> create(
      MembersInjector<OrdersUpcomingPresenter> membersInjector,
      Provider<OrdersUpcomingContract.OrdersUpcomingView> view) {
    return new OrdersUpcomingPresenter_Factory(membersInjector, view);
  }
}
