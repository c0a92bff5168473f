/*
 * Holds the search view and Google API client handed in when the search component is built,
 * returning both unchanged. Null is stored without complaint and is refused later by the factories
 * that read these values.
 */
package com.ralrono.location.di;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrono.location.contract.LocationSearchContract;

public class LocationSearchModule {
  private final LocationSearchContract.LocationSearchView view;
  private final GoogleApiClient client;

  public LocationSearchModule(LocationSearchContract.LocationSearchView view, GoogleApiClient client) {
    this.view = view;
    this.client = client;
  }

  public GoogleApiClient getClient() {
    return client;
  }

  public LocationSearchContract.LocationSearchView getView() {
    return view;
  }
}
