/*
 * Declares the single injection entry point for LocationSearchActivity.
 */
package com.ralrono.location.di;

import com.ralrono.location.view.LocationSearchActivity;

public interface LocationSearchComponent {

  void inject(LocationSearchActivity view);
}
