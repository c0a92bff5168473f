/*
 * Fills the presenter's picasso, cartSession and serverClock fields from three Dagger providers
 * after the object exists, and the factory calls it right after construction. Each provider is
 * asked once per injection, so whether instances are shared depends on how those providers are
 * scoped.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.utils.AppPreferences;
import com.ralrono.database.RalroNoDbHelper;
import com.squareup.picasso.Picasso;
import dagger.MembersInjector;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DailyMenuPresenter_MembersInjector
    implements MembersInjector<DailyMenuPresenter3> {
  private final Provider<Picasso> picassoProvider;

  private final Provider<RalroNoDbHelper> cartSessionProvider;

  private final Provider<AppPreferences> serverClockProvider;

  public DailyMenuPresenter_MembersInjector(
      Provider<Picasso> picassoProvider,
      Provider<RalroNoDbHelper> cartSessionProvider,
      Provider<AppPreferences> serverClockProvider) {
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert cartSessionProvider != null;
    this.cartSessionProvider = cartSessionProvider;
    assert serverClockProvider != null;
    this.serverClockProvider = serverClockProvider;
  }

  public static MembersInjector<DailyMenuPresenter3> create(
      Provider<Picasso> picassoProvider,
      Provider<RalroNoDbHelper> cartSessionProvider,
      Provider<AppPreferences> serverClockProvider) {
    return new DailyMenuPresenter_MembersInjector(
        picassoProvider, cartSessionProvider, serverClockProvider);
  }

  @Override
  public void injectMembers(DailyMenuPresenter3 instance) {
    // A null instance fails fast with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are set directly, which works because the presenter declares them protected and
    // this injector is in the same package.
    instance.picasso = picassoProvider.get();
    instance.cartSession = cartSessionProvider.get();
    instance.serverClock = serverClockProvider.get();
  }
}
