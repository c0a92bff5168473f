// Stand-in for Simpl's SimplUser: the user (email, phone) a pay-later check is for.
package com.lansaro.android.sdk;

public final class SimplUser {

    private final String email;
    private final String phoneNumber;

    public SimplUser(String email, String phoneNumber) {
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return "SimplUser{" + email + ", " + phoneNumber + "}";
    }
}
