/*
 * Fills the presenter field of a DishViewActivity from the Provider given at construction;
 * injectMembers and injectActivity both end in the same assignment, and each call asks the
 * provider for a presenter.
 */
package com.ralrono.productpage.view;

import com.ralrono.productpage.presenter.ProductPagePresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DishViewMembersInjector implements MembersInjector<DishViewActivity> {
  @Override
  public void injectMembers(DishViewActivity instance) {
    injectActivity(instance);
  }

  private final Provider<ProductPagePresenter> presenterProvider;

  public DishViewMembersInjector(Provider<ProductPagePresenter> presenterProvider) {  
    // The assert only runs when the JVM has assertions enabled; otherwise a null provider is
    // accepted here and fails at get() in injectActivity.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DishViewActivity> create(Provider<ProductPagePresenter> presenterProvider) {  
      return new DishViewMembersInjector(presenterProvider);
  }

  public void injectActivity(DishViewActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter field must not be private for this same-package assignment to compile.
    instance.presenter = presenterProvider.get();
  }
}
