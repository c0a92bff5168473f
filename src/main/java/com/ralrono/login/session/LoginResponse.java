/*
 * Gson model for the sign-in and user-creation responses. It adds id, name, email, mobile number
 * and authentication token to the fields inherited from ApiResponse, and UserSessionManager copies
 * them into preferences.
 */
package com.ralrono.login.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

public class LoginResponse extends ApiResponse {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("email")
    @Expose
    public String email;


    @SerializedName("mobile_number")
    @Expose
    public String mobileNumber;

    @SerializedName("authentication_token")
    @Expose
    public String authenticationToken;
}
