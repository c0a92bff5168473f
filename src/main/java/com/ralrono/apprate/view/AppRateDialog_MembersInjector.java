/*
 * Sets the picasso field of an AppRateDialog from a Picasso provider. The dialog receives it
 * through its app component during onCreate. A new provider get() is made on each injection.
 */
package com.ralrono.apprate.view;

import com.squareup.picasso.Picasso;

@SuppressWarnings("javadoc")
public final class AppRateDialog_MembersInjector implements dagger.MembersInjector<AppRateDialog> {
  private final javax.inject.Provider<Picasso> picassoProvider;

  public AppRateDialog_MembersInjector(javax.inject.Provider<Picasso> picassoProvider) {
    // This check runs only when Java assertions are enabled, so a null provider can otherwise pass
    // here and fail later in injectMembers.
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  @SuppressWarnings("unchecked")
  public static dagger.MembersInjector<AppRateDialog> create(javax.inject.Provider<Picasso> picassoProvider) {
    return new AppRateDialog_MembersInjector(picassoProvider);
  }

  @Override
  public void injectMembers(AppRateDialog instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.picasso = picassoProvider.get();
  }
}
