/*
 * Adapts LocationSearchModule.getClient() to Dagger's Factory interface so the search component
 * can cache it. get and provide both return the module's client and throw with the given message
 * when it is null.
 */
package com.ralrono.location.di;

import com.google.android.gms.common.api.GoogleApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchApiClientFactory implements Factory<GoogleApiClient> {
  private final LocationSearchModule module;

  public SearchApiClientFactory(LocationSearchModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public GoogleApiClient get() {
    return provide();
  }

  public GoogleApiClient provide() {
    return Preconditions.checkNotNull(module.getClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GoogleApiClient> create(LocationSearchModule module) {
    return new SearchApiClientFactory(module);
  }
}
