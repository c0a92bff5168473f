/*
 * Exposes SplashModule's view as a Dagger Factory: each get reads module.getView() and rejects
 * null with NullPointerException. DaggerSplashComponent wraps the create result in DoubleCheck, so
 * the module is read at most once per component.
 */
package com.ralrono.splashscreen.injection;

import com.ralrono.splashscreen.contract.SplashContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SplashModule_ProvideViewFactory implements Factory<SplashContract.SplashView> {
  private final SplashModule module;

  @Override
  public SplashContract.SplashView get() {
    return provideView();
  }

  public SplashModule_ProvideViewFactory(SplashModule module) {
    assert module != null;
    this.module = module;
  }

  public SplashContract.SplashView provideView() {
    return Preconditions.checkNotNull(
        module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SplashContract.SplashView> create(SplashModule module) {
    return new SplashModule_ProvideViewFactory(module);
  }
}
