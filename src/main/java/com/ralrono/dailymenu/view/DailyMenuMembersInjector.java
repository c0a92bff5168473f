/*
 * Dagger members injector for DailyMenu. injectMembers takes a DailyMenuPresenter2 from the
 * provider given at construction and assigns it to the instance's presenter field. A null target
 * is rejected with NullPointerException.
 */
package com.ralrono.dailymenu.view;

import com.ralrono.dailymenu.presenter.DailyMenuPresenter2;

public final class DailyMenuMembersInjector implements dagger.MembersInjector<DailyMenu> {
  private final javax.inject.Provider<DailyMenuPresenter2> mPresenterProvider;

  public DailyMenuMembersInjector(
      javax.inject.Provider<DailyMenuPresenter2> mPresenterProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static dagger.MembersInjector<DailyMenu> create(
      javax.inject.Provider<DailyMenuPresenter2> mPresenterProvider) {  
    return new DailyMenuMembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(DailyMenu instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter field is assigned directly from outside DailyMenu, so it cannot be private
    // there.
    instance.presenter = mPresenterProvider.get();
  }
}
