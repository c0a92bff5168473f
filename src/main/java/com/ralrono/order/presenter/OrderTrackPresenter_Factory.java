/*
 * Creates tracking presenters on demand. Each get builds a new presenter around the view from the
 * view provider, then runs the member injector on it, so apiService is set before the caller
 * receives the presenter. The constructor therefore runs while apiService is still null.
 */
package com.ralrono.order.presenter;

import com.ralrono.order.contract.OrderTrackContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class OrderTrackPresenter_Factory implements Factory<OrderTrackPresenter> {
  private final MembersInjector<OrderTrackPresenter> membersInjector;

  private final Provider<OrderTrackContract.OrderTrackView> view;

  public OrderTrackPresenter_Factory(
      MembersInjector<OrderTrackPresenter> membersInjector,
      Provider<OrderTrackContract.OrderTrackView> view) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert view != null;
    this.view = view;
  }

  @Override
  public OrderTrackPresenter get() {
    // injectMembers returns the same instance it was given once the fields are filled.
    return MembersInjectors.injectMembers(membersInjector, new OrderTrackPresenter(view.get()));
  }

  public static Factory<OrderTrackPresenter> create(
      MembersInjector<OrderTrackPresenter> membersInjector,
      Provider<OrderTrackContract.OrderTrackView> view) {
    return new OrderTrackPresenter_Factory(membersInjector, view);
  }
}
