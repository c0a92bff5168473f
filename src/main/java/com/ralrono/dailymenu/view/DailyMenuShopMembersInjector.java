/*
 * Dagger members injector for DailyMenuShop. Each injectMembers call asks the provider for a
 * CategoryPresenter and stores it in the target's presenter field.
 */
package com.ralrono.dailymenu.view;

import com.ralrono.dailymenu.presenter.CategoryPresenter;

public final class DailyMenuShopMembersInjector implements dagger.MembersInjector<DailyMenuShop> {
  private final javax.inject.Provider<CategoryPresenter> providerProvider;

  public DailyMenuShopMembersInjector(
      javax.inject.Provider<CategoryPresenter> providerProvider) {  
    // The assert runs only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and fails later at get().
    assert providerProvider != null;
    this.providerProvider = providerProvider;
  }

  public static dagger.MembersInjector<DailyMenuShop> create(
      javax.inject.Provider<CategoryPresenter> providerProvider) {  
    return new DailyMenuShopMembersInjector(providerProvider);
  }

  @Override
  public void injectMembers(DailyMenuShop instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = providerProvider.get();
  }
}
