package com.ralrono.cart.di;

import com.ralrono.cart.view.SelectTimeSlotFragment;

/**
 * Declares the fragment injection. It is the type that DaggerSelectTimeSlotComponent.build() returns.
 */
public interface SelectTimeSlotComponent {
  void inject(SelectTimeSlotFragment fragment);
}
