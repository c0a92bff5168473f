/*
 * Sets a BannerPagerAdapter's picasso field from a provider. injectMembers forwards to
 * injectAdapter, which rejects a null adapter before it calls the provider.
 */
package com.ralrono.adapter;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BannerPagerAdapterInjector implements MembersInjector<BannerPagerAdapter> {
  private final Provider<Picasso> picassoProvider;

  public BannerPagerAdapterInjector(Provider<Picasso> picassoProvider) {  
    // The assert applies only with assertions enabled; otherwise a null provider fails at
    // injection time.
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<BannerPagerAdapter> create(Provider<Picasso> picassoProvider) {  
    return new BannerPagerAdapterInjector(picassoProvider);
  }

  @Override
  public void injectMembers(BannerPagerAdapter instance) {
    injectAdapter(instance);
  }

  public void injectAdapter(BannerPagerAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  instance.picasso = picassoProvider.get();

  }

}
