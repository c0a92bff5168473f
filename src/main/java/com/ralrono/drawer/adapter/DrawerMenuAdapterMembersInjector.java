/*
 * Dagger members injector for DrawerMenuAdapter. Each injectMembers call sets the adapter's
 * package-visible picasso field from the Picasso provider passed to create or the constructor, and
 * throws NullPointerException for a null adapter.
 */
package com.ralrono.drawer.adapter;

import com.squareup.picasso.Picasso;

public final class DrawerMenuAdapterMembersInjector implements dagger.MembersInjector<DrawerMenuAdapter> {
  private final javax.inject.Provider<Picasso> picassoProvider;

  public DrawerMenuAdapterMembersInjector(
      javax.inject.Provider<Picasso> picassoProvider) {  
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  public static dagger.MembersInjector<DrawerMenuAdapter> create(
      javax.inject.Provider<Picasso> picassoProvider) {  
    return new DrawerMenuAdapterMembersInjector(picassoProvider);
  }

  @Override
  public void injectMembers(DrawerMenuAdapter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.picasso = picassoProvider.get();
  }
}
