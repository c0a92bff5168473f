/*
 * Declares the single injection entry point for LocateOnMapActivity.
 */
package com.ralrono.location.di;

import com.ralrono.location.view.LocateOnMapActivity;

public interface LocateOnMapComponent {

  void inject(LocateOnMapActivity view);
}
