/*
 * Holds the tracking screen's view, given at construction, and hands it to the dependency graph so
 * the presenter can be built around it.
 */
package com.ralrono.order.di;

import com.ralrono.order.contract.OrderTrackContract;

import dagger.Module;
import dagger.Provides;

@Module
public class OrderTrackModule {

    private final OrderTrackContract.OrderTrackView view;

    public OrderTrackModule(OrderTrackContract.OrderTrackView view) {
        this.view = view;
    }

    @Provides
    OrderTrackContract.OrderTrackView getView() {
        return view;
    }
}
