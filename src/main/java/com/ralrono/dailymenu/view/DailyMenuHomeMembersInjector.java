/*
 * Dagger members injector for DailyMenuHome. It holds a DailyMenuPresenter provider and, after
 * rejecting a null instance, assigns the provided presenter to the fragment's presenter field.
 */
package com.ralrono.dailymenu.view;

import com.ralrono.dailymenu.presenter.DailyMenuPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class DailyMenuHomeMembersInjector implements MembersInjector<DailyMenuHome> {
  private final Provider<DailyMenuPresenter> presenterProvider;

  public DailyMenuHomeMembersInjector(Provider<DailyMenuPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DailyMenuHome> create(Provider<DailyMenuPresenter> presenterProvider) {
    return new DailyMenuHomeMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DailyMenuHome instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The null check runs first, so a null instance throws before the provider is ever called.
    instance.presenter = presenterProvider.get();
  }
}
