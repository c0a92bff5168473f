/*
 * Entry point that fills an order-tracking fragment's injected fields, including its presenter.
 */
package com.ralrono.order.di;

import com.ralrono.order.view.OrderTrackFragment;

public interface OrderTrackComponent {

    void inject(OrderTrackFragment view);
}
