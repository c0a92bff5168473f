/*
 * Declares the single inject call that fills a SignUpFragment's dependencies.
 */
package com.ralrono.login.injection;

import com.ralrono.login.view.SignUpFragment;

public interface SignUpComponent {

    void inject(SignUpFragment signUpFragment);

}
