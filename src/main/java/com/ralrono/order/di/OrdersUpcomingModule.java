/*
 * Keeps the upcoming-orders view given at construction and exposes it to the graph, so the
 * presenter's constructor receives this same view.
 */
package com.ralrono.order.di;

import com.ralrono.order.contract.OrdersUpcomingContract;

import dagger.Module;
import dagger.Provides;

@Module
public class OrdersUpcomingModule {

    private final OrdersUpcomingContract.OrdersUpcomingView view;

    public OrdersUpcomingModule(OrdersUpcomingContract.OrdersUpcomingView view) {
        this.view = view;
    }

    @Provides
    OrdersUpcomingContract.OrdersUpcomingView getView() {
        return view;
    }
}
