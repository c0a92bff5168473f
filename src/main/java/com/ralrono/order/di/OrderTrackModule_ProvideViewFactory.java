/*
 * Adapts the module's getView into a provider of the tracking view. Each get asks the module again
 * and throws a NullPointerException with a fixed message if the module holds null, so a null view
 * surfaces at injection rather than inside the presenter.
 */
package com.ralrono.order.di;

import com.ralrono.order.contract.OrderTrackContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OrderTrackModule_ProvideViewFactory implements Factory<OrderTrackContract.OrderTrackView> {
  private final OrderTrackModule module;

  public OrderTrackModule_ProvideViewFactory(OrderTrackModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OrderTrackContract.OrderTrackView get() {
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OrderTrackContract.OrderTrackView> create(OrderTrackModule module) {
    return new OrderTrackModule_ProvideViewFactory(module);
  }
}
