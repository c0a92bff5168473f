/*
 * Entry point that fills an upcoming-orders fragment's injected fields, including its presenter.
 */
package com.ralrono.order.di;

import com.ralrono.order.view.OrdersUpcomingFragment;

public interface OrdersUpcomingComponent {

    void inject(OrdersUpcomingFragment view);
}
