/*
 * Fills the five protected dependency fields of a CategoryPresenter from Dagger providers: the
 * database helper, API service, Picasso, CourseTypeSetting and AppPreferences.
 * CategoryPresenterFactory calls injectMembers right after construction, so the fields are null
 * only inside the presenter's constructor. Each injectMembers call asks every provider for a
 * value, so whether instances are shared depends on how those providers are bound.
 */
package com.ralrono.dailymenu.presenter;

import com.ralrono.api.ApiService;
import com.ralrono.common.base.CourseTypeSetting;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoryPresenterMembersInjector implements MembersInjector<CategoryPresenter> {

  private final Provider<RalroNoDbHelper> sessionProvider;

  private final Provider<ApiService> apiClientProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<CourseTypeSetting> networkMonitorProvider;

  private final Provider<AppPreferences> dateHelperProvider;

  public CategoryPresenterMembersInjector(
      Provider<RalroNoDbHelper> sessionProvider,
      Provider<ApiService> apiClientProvider,
      Provider<Picasso> picassoProvider,
      Provider<CourseTypeSetting> networkMonitorProvider,
      Provider<AppPreferences> dateHelperProvider) {
    // Null checks here apply only with JVM assertions enabled.
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
    assert dateHelperProvider != null;
    this.dateHelperProvider = dateHelperProvider;
  }

  /**
   * Static entry point that takes the providers in the same order as the constructor: database
   * helper first, date preferences last.
   */
  public static MembersInjector<CategoryPresenter> create(
      Provider<RalroNoDbHelper> sessionProvider,
      Provider<ApiService> apiClientProvider,
      Provider<Picasso> picassoProvider,
      Provider<CourseTypeSetting> networkMonitorProvider,
      Provider<AppPreferences> dateHelperProvider) {
    return new CategoryPresenterMembersInjector(
        sessionProvider,
        apiClientProvider,
        picassoProvider,
        networkMonitorProvider,
        dateHelperProvider);
  }

  @Override
  public void injectMembers(CategoryPresenter instance) {
    // Fails early with a descriptive NullPointerException instead of on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field names differ from the types they receive, for example networkMonitor takes the
    // CourseTypeSetting and dateHelper takes the AppPreferences.
    instance.session = sessionProvider.get();
    instance.apiClient = apiClientProvider.get();
    instance.picasso = picassoProvider.get();
    instance.networkMonitor = networkMonitorProvider.get();
    instance.dateHelper = dateHelperProvider.get();
  }
}
