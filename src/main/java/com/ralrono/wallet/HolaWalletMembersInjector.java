/*
 * Supplies HolaWallet with its image loader, request client and database helper. It calls each
 * provider's get() and writes the result straight into the fragment's package-visible fields. The
 * asserts guard against null providers only when assertions are enabled, and injectMembers rejects
 * a null fragment with a NullPointerException.
 */
package com.ralrono.wallet;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HolaWalletMembersInjector implements MembersInjector<HolaWallet> {
  private final Provider<Picasso> picassoProvider;
  private final Provider<ApiClient> apiClientProvider;
  private final Provider<RalroNoDbHelper> dataStoreProvider;

  public HolaWalletMembersInjector(
      Provider<Picasso> picassoProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<RalroNoDbHelper> dataStoreProvider) {
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  public static MembersInjector<HolaWallet> create(
      Provider<Picasso> picassoProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<RalroNoDbHelper> dataStoreProvider) {
    return new HolaWalletMembersInjector(picassoProvider, apiClientProvider, dataStoreProvider);
  }

  @Override
  public void injectMembers(HolaWallet instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the providers again, so whether instances are shared across fragments
    // depends on the providers.
    instance.picasso = picassoProvider.get();
    instance.requestManager = apiClientProvider.get();
    instance.dataStore = dataStoreProvider.get();
  }

}
