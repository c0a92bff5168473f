/*
 * Sets GiftMealMessagePresenter's requester field from a Provider under dagger's MembersInjector
 * contract; each injectMembers call takes a new get() result, so whether ApiClient instances are
 * shared depends on the provider.
 */
package com.ralrono.giftmeal.presenter;

public final class GiftMealMessagePresenterInjector implements dagger.MembersInjector<GiftMealMessagePresenter> {
  private final javax.inject.Provider<com.ralrono.utils.ApiClient> requesterProvider;

  public GiftMealMessagePresenterInjector(javax.inject.Provider<com.ralrono.utils.ApiClient> requesterProvider) {  
    assert requesterProvider != null;
    this.requesterProvider = requesterProvider;
  }

  @Override
  public void injectMembers(GiftMealMessagePresenter instance) {
    // A null target fails at once with an explicit message instead of at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.requester = requesterProvider.get();
  }

  public static dagger.MembersInjector<GiftMealMessagePresenter> create(javax.inject.Provider<com.ralrono.utils.ApiClient> requesterProvider) {  
    return new GiftMealMessagePresenterInjector(requesterProvider);
  }
}
