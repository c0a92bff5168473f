/*
 * Dagger members injector that sets MainActivity's presenter field from a Provider; create builds
 * one, and injectMembers runs for each activity the component injects.
 */
package com.ralrono.splashscreen.view;

import com.ralrono.splashscreen.presenter.SplashPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the splash presenter on a MainActivity. DaggerSplashComponent creates it.
 */
public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SplashPresenter> presenterProvider;

  public MainActivityMembersInjector(Provider<SplashPresenter> presenterProvider) {
    // The check runs only when Java assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<SplashPresenter> presenterProvider) {
    return new MainActivityMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a fresh get() from the provider; whether that yields a new presenter depends
    // on the provider.
    instance.presenter = presenterProvider.get();
  }
}
