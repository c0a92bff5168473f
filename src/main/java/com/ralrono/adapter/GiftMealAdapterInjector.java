package com.ralrono.adapter;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets a GiftMealAdapter's picasso field from a provider. injectMembers forwards to injectAdapter,
 * which refuses a null adapter before the provider is called.
 */
public final class GiftMealAdapterInjector implements MembersInjector<GiftMealAdapter> {
  private final Provider<Picasso> picassoProvider;

  public GiftMealAdapterInjector(Provider<Picasso> picassoProvider) {  
    // This null check has effect only when assertions are enabled when the app runs.
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<GiftMealAdapter> create(Provider<Picasso> picassoProvider) {  
    return new GiftMealAdapterInjector(picassoProvider);
  }

  @Override
  public void injectMembers(GiftMealAdapter instance) {
    injectAdapter(instance);
  }

  public void injectAdapter(GiftMealAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  instance.picasso = picassoProvider.get();

  }

}
