/*
 * Fills a HolaMoneyPayment's apiClient and session fields from two providers, calling get() once
 * per field on each injectMembers call. The static create factory and the constructor build the
 * same injector. The constructor's asserts reject null providers only when Java assertions are
 * enabled.
 */
package com.ralrono.wallet;

import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets HolaMoneyPayment's apiClient and session fields directly. Those fields must stay
 * visible within this package.
 */
public final class HolaMoneyPaymentMembersInjector
    implements MembersInjector<HolaMoneyPayment> {
  private final Provider<ApiClient> apiClientProvider;
  private final Provider<AppPreferences> appPreferencesProvider;

  public HolaMoneyPaymentMembersInjector(
      Provider<ApiClient> apiClientProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<HolaMoneyPayment> create(
      Provider<ApiClient> apiClientProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new HolaMoneyPaymentMembersInjector(apiClientProvider, appPreferencesProvider);
  }

  @Override
  public void injectMembers(HolaMoneyPayment instance) {
    // A null target fails fast with a NullPointerException before either provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiClient = apiClientProvider.get();
    instance.session = appPreferencesProvider.get();
  }

}
