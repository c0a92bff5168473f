/*
 * Declares the single inject call that fills a LogInFragment's dependencies.
 */
package com.ralrono.login.injection;

import com.ralrono.login.view.LogInFragment;

public interface LogInComponent {

    void inject(LogInFragment logInFragment);
}
