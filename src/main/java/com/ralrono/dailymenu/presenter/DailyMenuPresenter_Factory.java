/*
 * Builds DailyMenuPresenter3 for Dagger. get takes a view from viewProvider, runs the constructor,
 * and only then hands the instance to the members injector, so the injected fields are still null
 * inside the constructor. Each call to get makes a new presenter.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.dailymenu.contract.SearchContract;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DailyMenuPresenter_Factory implements Factory<DailyMenuPresenter3> {
  private final MembersInjector<DailyMenuPresenter3> membersInjector;

  private final Provider<SearchContract.SearchView2> viewProvider;

  public DailyMenuPresenter_Factory(
      MembersInjector<DailyMenuPresenter3> membersInjector,
      Provider<SearchContract.SearchView2> viewProvider) {
    // These asserts only check anything when the JVM runs with assertions enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public DailyMenuPresenter3 get() {
    return MembersInjectors.injectMembers(
        membersInjector, new DailyMenuPresenter3(viewProvider.get()));
  }

  public static Factory<DailyMenuPresenter3> create(
      MembersInjector<DailyMenuPresenter3> membersInjector,
      Provider<SearchContract.SearchView2> viewProvider) {
    return new DailyMenuPresenter_Factory(membersInjector, viewProvider);
  }
}
