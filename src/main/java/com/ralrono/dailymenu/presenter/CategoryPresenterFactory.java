/*
 * Dagger factory for CategoryPresenter. Each get() builds a new presenter with the view from
 * viewProvider, then hands it to the members injector, which fills its dependency fields before
 * the instance is returned.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.dailymenu.contract.RecentSearchContract.RecentSearchView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CategoryPresenterFactory implements Factory<CategoryPresenter> {

  private final MembersInjector<CategoryPresenter> memberInjector;

  private final Provider<RecentSearchView> viewProvider;

  public CategoryPresenterFactory(MembersInjector<CategoryPresenter> categoryPresenterMembersInjector, Provider<RecentSearchView> viewProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null argument surfaces
    // later, when get() is called.
    assert categoryPresenterMembersInjector != null;
    this.memberInjector = categoryPresenterMembersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public CategoryPresenter get() {
    return createInstance();
  }

  public CategoryPresenter createInstance() {
    // The constructor must run before injection; the protected constructor is reachable because
    // this class shares the presenter's package.
    return MembersInjectors.injectMembers(
        memberInjector, new CategoryPresenter(viewProvider.get()));
  }

  public static Factory<CategoryPresenter> create(MembersInjector<CategoryPresenter> categoryPresenterMembersInjector, Provider<RecentSearchView> viewProvider) {
    return new CategoryPresenterFactory(categoryPresenterMembersInjector, viewProvider);
  }
}
