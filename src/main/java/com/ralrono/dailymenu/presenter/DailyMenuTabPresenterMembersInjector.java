/*
 * Sets the single injected field of a DailyMenuTabPresenter, its database helper, from a Dagger
 * provider, and rejects a null instance with a descriptive NullPointerException.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.database.RalroNoDbHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DailyMenuTabPresenterMembersInjector implements MembersInjector<DailyMenuTabPresenter> {

  private final Provider<RalroNoDbHelper> sessionProvider;

  public DailyMenuTabPresenterMembersInjector(Provider<RalroNoDbHelper> sessionProvider) {
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<DailyMenuTabPresenter> create(Provider<RalroNoDbHelper> sessionProvider) {
    return new DailyMenuTabPresenterMembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(DailyMenuTabPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.session = sessionProvider.get();
  }
}
