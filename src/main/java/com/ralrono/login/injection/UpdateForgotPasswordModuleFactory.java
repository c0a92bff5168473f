/*
 * Wraps UpdateForgotPasswordModule as a Factory whose get() reads the module's view on every call
 * and rejects null.
 */
package com.ralrono.login.injection;

import com.ralrono.login.contract.UpdateForgotPasswordContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dependency Injection Factory for UpdateForgotPassword.
 */
public final class UpdateForgotPasswordModuleFactory implements Factory<UpdateForgotPasswordContract.View2> {
  private final UpdateForgotPasswordModule module;

  public UpdateForgotPasswordModuleFactory(UpdateForgotPasswordModule module) {
    // This check runs only when Java assertions are enabled. Otherwise a null module fails as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public UpdateForgotPasswordContract.View2 get() {
    return provideView();
  }

  public UpdateForgotPasswordContract.View2 provideView() {
    // A module built with a null view passes construction but fails here with a
    // NullPointerException that carries this message.
    return Preconditions.checkNotNull(
        module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UpdateForgotPasswordContract.View2> create(UpdateForgotPasswordModule module) {
    return new UpdateForgotPasswordModuleFactory(module);
  }
}
