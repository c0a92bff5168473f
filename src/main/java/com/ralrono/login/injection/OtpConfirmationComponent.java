/*
 * Declares the single inject call that fills an OtpConfirmation screen's dependencies.
 */
package com.ralrono.login.injection;

import com.ralrono.login.view.OtpConfirmation;

public interface OtpConfirmationComponent {

    void inject(OtpConfirmation otpConfirmation);

}
