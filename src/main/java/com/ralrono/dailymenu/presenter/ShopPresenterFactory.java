/*
 * Dagger factory that creates DailyMenuPresenter2 instances for a DailyMenuView2. Each get()
 * builds a new presenter with the provided view and runs the members injector on it before
 * returning it.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.dailymenu.contract.menu2.DailyMenuView2;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ShopPresenterFactory implements Factory<DailyMenuPresenter2> {

  private final MembersInjector<DailyMenuPresenter2> memberInjector;

  private final Provider<DailyMenuView2> viewProvider;

  public ShopPresenterFactory(MembersInjector<DailyMenuPresenter2> shopPresenterMembersInjector, Provider<DailyMenuView2> viewProvider) {
    // The asserts guard against null arguments only when JVM assertions are enabled.
    assert shopPresenterMembersInjector != null;
    this.memberInjector = shopPresenterMembersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public DailyMenuPresenter2 get() {
    return createInstance();
  }

  public DailyMenuPresenter2 createInstance() {
    // The presenter is built first, then handed to the injector.
    return MembersInjectors.injectMembers(
        memberInjector, new DailyMenuPresenter2(viewProvider.get()));
  }

  public static Factory<DailyMenuPresenter2> create(MembersInjector<DailyMenuPresenter2> shopPresenterMembersInjector, Provider<DailyMenuView2> viewProvider) {
    return new ShopPresenterFactory(shopPresenterMembersInjector, viewProvider);
  }
}
