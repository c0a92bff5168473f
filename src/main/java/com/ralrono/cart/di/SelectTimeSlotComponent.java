package com.ralrono.cart.di;

/**
 * Declares no methods. It is the type that DaggerSelectTimeSlotComponent.build() returns.
 */
public interface SelectTimeSlotComponent {
}
