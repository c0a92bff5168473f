/*
 * Holds the view and Google API client the screen passes in when it builds its component, and
 * returns them unchanged. Null is accepted here but is refused later by the factories that read
 * them.
 */
package com.ralrono.location.di;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrono.location.contract.LocationContract;

public class LocateOnMapModule {
  private final LocationContract.LocationView view;
  private final GoogleApiClient client;

  public LocateOnMapModule(LocationContract.LocationView view, GoogleApiClient client) {
    this.view = view;
    this.client = client;
  }

  public LocationContract.LocationView getView() {
    return view;
  }

  public GoogleApiClient getClient() {
    return client;
  }
}
