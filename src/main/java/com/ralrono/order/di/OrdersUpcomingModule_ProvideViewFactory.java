/*
 * Supplies the upcoming-orders view by delegating to the module's getView on every get, and turns
 * a null from the module into a NullPointerException with a fixed message. The component wraps
 * this factory in DoubleCheck, so the module is only consulted for the first request.
 */
package com.ralrono.order.di;

import com.ralrono.order.contract.OrdersUpcomingContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OrdersUpcomingModule_ProvideViewFactory implements Factory<OrdersUpcomingContract.OrdersUpcomingView> {
  private final OrdersUpcomingModule module;

  public OrdersUpcomingModule_ProvideViewFactory(OrdersUpcomingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OrdersUpcomingContract.OrdersUpcomingView get() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OrdersUpcomingContract.OrdersUpcomingView> create(OrdersUpcomingModule module) {
    return new OrdersUpcomingModule_ProvideViewFactory(module);
  }
}
