/*
 * Declares the callbacks a splash view offers: building its views, exposing its Activity, opening
 * main and finishing.
 */
package com.ralrono.splashscreen.contract;

import android.app.Activity;

import com.ralrono.common.viewholder.BaseView;

public interface SplashContract {

    interface SplashView extends BaseView {

        void initView();

        Activity getActivity();

        void navigateToMain();

        void finishActivity();
    }
}
