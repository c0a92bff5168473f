/*
 * Response extending ApiResponse; its user_settings object is parsed as a ReviewOrderWrapper,
 * which reads only the review_order field.
 */
package com.ralrono.dailymenu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

public class UserSettingsResponse extends ApiResponse
{
    @Expose
    @SerializedName(value="user_settings")
    public ReviewOrderWrapper userSettings;
}
