/*
 * Dagger members injector for DailyMenuFlavoursViewAll. It keeps a provider of
 * DailyMenuPresenter3, and each injectMembers call rejects a null instance, then writes a
 * provider-supplied presenter into the view's presenter field.
 */
package com.ralrono.dailymenu.view;

import com.ralrono.dailymenu.presenter.DailyMenuPresenter3;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class DailyMenuFlavoursViewAllMembersInjector implements MembersInjector<DailyMenuFlavoursViewAll> {
  private final Provider<DailyMenuPresenter3> presenterProvider;

  public DailyMenuFlavoursViewAllMembersInjector(Provider<DailyMenuPresenter3> presenterProvider) {
    // Java asserts run only when assertions are enabled. Without them a null provider is stored
    // here and only fails when injectMembers calls get() on it.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DailyMenuFlavoursViewAll> create(Provider<DailyMenuPresenter3> presenterProvider) {
    return new DailyMenuFlavoursViewAllMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DailyMenuFlavoursViewAll instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
