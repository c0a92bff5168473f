/*
 * Sets the dependency fields of an existing DailyMenuPresenter from four Providers held since
 * construction: an API service, a database helper, a Picasso instance and app preferences.
 * injectMembers forwards to injectFields, which rejects a null target before assigning anything
 * and then asks each Provider for a value. Every injection calls get() again, so whether
 * presenters share instances depends on the Providers themselves. create() is a static shortcut to
 * the constructor.
 */
package com.ralrono.dailymenu.presenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DailyMenuFragmentMembersInjector implements MembersInjector<DailyMenuPresenter> {
  private final Provider<com.ralrono.api.ApiService> apiServiceProvider;

  /**
   * The database helper from this Provider goes into the presenter's localStore field.
   */
  private final Provider<com.ralrono.database.RalroNoDbHelper> cartStorageProvider;

  private final Provider<com.squareup.picasso.Picasso> picassoProvider;

  private final Provider<com.ralrono.utils.AppPreferences> preferencesProvider;

  public DailyMenuFragmentMembersInjector(
      Provider<com.ralrono.api.ApiService> apiServiceProvider,
      Provider<com.ralrono.database.RalroNoDbHelper> cartStorageProvider,
      Provider<com.squareup.picasso.Picasso> picassoProvider,
      Provider<com.ralrono.utils.AppPreferences> preferencesProvider) {  
    // Asserts fire only with assertions enabled; otherwise a null Provider is kept and fails with
    // a NullPointerException at injection time.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;   
    assert cartStorageProvider != null;
    this.cartStorageProvider = cartStorageProvider;   
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;   
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider; 
  }

  public static MembersInjector<DailyMenuPresenter> create(
      Provider<com.ralrono.api.ApiService> apiServiceProvider,
      Provider<com.ralrono.database.RalroNoDbHelper> cartStorageProvider,
      Provider<com.squareup.picasso.Picasso> picassoProvider,
      Provider<com.ralrono.utils.AppPreferences> preferencesProvider) {  
    return new DailyMenuFragmentMembersInjector(
        apiServiceProvider, cartStorageProvider, picassoProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(DailyMenuPresenter instance) {  
    injectFields(instance);
  }

  public void injectFields(DailyMenuPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((DailyMenuPresenter) instance).api = apiServiceProvider.get();   
    ((DailyMenuPresenter) instance).localStore = cartStorageProvider.get();   
    ((DailyMenuPresenter) instance).picasso = picassoProvider.get();   
    ((DailyMenuPresenter) instance).prefs = preferencesProvider.get(); 
  }
}
