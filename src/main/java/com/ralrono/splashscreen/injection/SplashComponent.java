/*
 * Declares the single entry point that fills a MainActivity's injected fields.
 */
package com.ralrono.splashscreen.injection;

import com.ralrono.splashscreen.view.MainActivity;

public interface SplashComponent {

    void inject(MainActivity activity);
}
