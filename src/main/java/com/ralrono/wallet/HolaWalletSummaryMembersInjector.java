/*
 * Injects only the request client into HolaWalletSummary, taking one value from the provider per
 * injectMembers call. A null fragment throws NullPointerException, and a null provider trips the
 * constructor's assert when assertions are on.
 */
package com.ralrono.wallet;

import com.ralrono.utils.ApiClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HolaWalletSummaryMembersInjector
    implements MembersInjector<HolaWalletSummary> {
  private final Provider<ApiClient> apiClientProvider;

  public HolaWalletSummaryMembersInjector(
      Provider<ApiClient> apiClientProvider) {
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<HolaWalletSummary> create(
      Provider<ApiClient> apiClientProvider) {
    return new HolaWalletSummaryMembersInjector(apiClientProvider);
  }

  @Override
  public void injectMembers(HolaWalletSummary instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.requestManager = apiClientProvider.get();
  }

}
