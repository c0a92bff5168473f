/*
 * Stores a logged-in user's details from a LoginResponse in AppPreferences, then identifies the
 * user to the analytics SDKs. A null response does nothing.
 */
package com.ralrono.login.session;

import com.appsflyer.i;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.Logger;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

public class UserSessionManager {
    public static void saveUserSession(AppPreferences preferences, LoginResponse loginResponse) {
        if (loginResponse != null) {
            // Every login resets isRegisteredOnServer to false. These writes come before the try,
            // so they are kept even if the SDK calls below throw.
            preferences.put("isRegisteredOnServer", false);
            preferences.put("UserId", loginResponse.id);
            preferences.put("email", loginResponse.email);
            preferences.put("authentication_token", loginResponse.authenticationToken);
            preferences.put("UserName", loginResponse.name);
            preferences.put("mobile_number", loginResponse.mobileNumber);
            try {
                i.a().b(loginResponse.id);
                User user = WebEngage.get().user();
                user.login(loginResponse.id);
                user.setEmail(loginResponse.email);
                // Numbers get a +91 prefix unless they already start with it, so "9000000000"
                // becomes "+919000000000". A null mobileNumber throws here; the exception is
                // caught and logged, and the first name is left unset.
                user.setPhoneNumber((loginResponse.mobileNumber.startsWith("+91") ? loginResponse.mobileNumber : ("+91" + loginResponse.mobileNumber)));
                user.setFirstName(loginResponse.name);
            } catch (Exception e) {
                Logger.logError(UserSessionManager.class.getName(), String.valueOf(e.getMessage()), e);
            }
        }
    }
}
