// Stand-in for WebEngage's User: keeps who is signed in; nothing leaves the device.
package com.webengage.sdk.android;

public final class User {

    private String userId;
    private String email;
    private String phoneNumber;
    private String firstName;

    User() {
    }

    public void login(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
