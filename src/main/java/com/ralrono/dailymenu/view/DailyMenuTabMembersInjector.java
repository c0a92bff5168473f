/*
 * Dagger members injector for DailyMenuTab_NewDesign. It fills the instance's presenter field with
 * a DailyMenuTabPresenter obtained from the provider passed to create or the constructor, and
 * throws on a null instance.
 */
package com.ralrono.dailymenu.view;

import com.ralrono.dailymenu.presenter.DailyMenuTabPresenter;

public final class DailyMenuTabMembersInjector implements dagger.MembersInjector<DailyMenuTab_NewDesign> {
  private final javax.inject.Provider<DailyMenuTabPresenter> mPresenterProvider;

  public DailyMenuTabMembersInjector(
      javax.inject.Provider<DailyMenuTabPresenter> mPresenterProvider) {  
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static dagger.MembersInjector<DailyMenuTab_NewDesign> create(
      javax.inject.Provider<DailyMenuTabPresenter> mPresenterProvider) {  
    return new DailyMenuTabMembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(DailyMenuTab_NewDesign instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The value comes from a fresh get() on every injection, so the provider decides whether
    // instances are shared.
    instance.presenter = mPresenterProvider.get();
  }
}
