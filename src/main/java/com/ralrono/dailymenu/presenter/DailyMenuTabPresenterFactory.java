/*
 * Dagger factory for DailyMenuTabPresenter. Each get() constructs a presenter with the view from
 * viewProvider and then runs the members injector on it to set its database helper, so callers
 * always receive a fully injected, newly created instance.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.dailymenu.contract.CategoryContract.CategoryView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DailyMenuTabPresenterFactory implements Factory<DailyMenuTabPresenter> {

  private final MembersInjector<DailyMenuTabPresenter> memberInjector;

  private final Provider<CategoryView> viewProvider;

  public DailyMenuTabPresenterFactory(MembersInjector<DailyMenuTabPresenter> dailyMenuTabPresenterMembersInjector, Provider<CategoryView> viewProvider) {
    // These null checks run only with JVM assertions enabled.
    assert dailyMenuTabPresenterMembersInjector != null;
    this.memberInjector = dailyMenuTabPresenterMembersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public DailyMenuTabPresenter get() {
    return createInstance();
  }

  public DailyMenuTabPresenter createInstance() {
    // Construction comes first, then injection; the protected constructor is reachable from this
    // package.
    return MembersInjectors.injectMembers(
        memberInjector, new DailyMenuTabPresenter(viewProvider.get()));
  }

  public static Factory<DailyMenuTabPresenter> create(MembersInjector<DailyMenuTabPresenter> dailyMenuTabPresenterMembersInjector, Provider<CategoryView> viewProvider) {
    return new DailyMenuTabPresenterFactory(dailyMenuTabPresenterMembersInjector, viewProvider);
  }
}
