/*
 * Fills the two injectable fields of ResetPasswordPresenter from their providers after the
 * presenter has been constructed, so the presenter's network and preference fields are usable only
 * once injectMembers or injectFields has run. ResetPasswordPresenterFactory applies such an
 * injector to each presenter it builds.
 */
package com.ralrono.login.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResetPasswordPresenterMembersInjector implements MembersInjector<ResetPasswordPresenter> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AppPreferences> userStorageProvider;

  public ResetPasswordPresenterMembersInjector(
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> userStorageProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert userStorageProvider != null;
    this.userStorageProvider = userStorageProvider;
  }

  @Override
  public void injectMembers(ResetPasswordPresenter instance) {
    injectFields(instance);
  }

  public static MembersInjector<ResetPasswordPresenter> create(
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> userStorageProvider) {
    return new ResetPasswordPresenterMembersInjector(apiServiceProvider, userStorageProvider);
  }

  public void injectFields(ResetPasswordPresenter instance) {
    // A null instance is rejected with an explicit NullPointerException before any provider is
    // queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment works because both fields are protected and this class shares the
    // presenter's package; each provider is queried once per injection.
    instance.apiService = apiServiceProvider.get();
    instance.userStorage = userStorageProvider.get();
  }

}
