/*
 * Builds a new DailyMenuPresenter on each get(). The presenter is constructed with the view that
 * moduleProvider supplies, then passed through membersInjector so its fields are set before the
 * caller receives it. create() is a static route to the same constructor.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.dailymenu.contract.DailyMenuContract.DailyMenuView;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class DailyMenuAdapterFactory implements Factory<DailyMenuPresenter> {
  private final MembersInjector<DailyMenuPresenter> membersInjector;

  private final Provider<DailyMenuView> moduleProvider;

  public DailyMenuAdapterFactory(
      MembersInjector<DailyMenuPresenter> membersInjector,
      Provider<DailyMenuView> moduleProvider) {  
    // These assert checks run only when Java assertions are enabled. Otherwise a null argument is
    // stored and surfaces as a NullPointerException on the first get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;   
    assert moduleProvider != null;
    this.moduleProvider = moduleProvider; 
  }

  @Override
  public DailyMenuPresenter get() {  
    return MembersInjectors.injectMembers(
        membersInjector, new DailyMenuPresenter(moduleProvider.get()));
  }

  public static Factory<DailyMenuPresenter> create(
      MembersInjector<DailyMenuPresenter> membersInjector,
      Provider<DailyMenuView> moduleProvider) {  
    return new DailyMenuAdapterFactory(membersInjector, moduleProvider);
  }
}
