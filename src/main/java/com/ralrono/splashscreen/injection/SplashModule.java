/*
 * Holds the splash view given at construction and returns it unchanged, so
 * SplashModule_ProvideViewFactory can hand it out.
 */
package com.ralrono.splashscreen.injection;

import com.ralrono.splashscreen.contract.SplashContract;

public class SplashModule {

    private final SplashContract.SplashView view;

    public SplashModule(SplashContract.SplashView view) {
        this.view = view;
    }

    public SplashContract.SplashView getView() {
        return view;
    }
}
