/*
 * Gson response wrapper whose app_settings JSON object fills the AppSettings field, alongside
 * whatever ApiResponse declares.
 */
package com.ralrono.splashscreen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.common.base.ApiResponse;

public class AppSettingsHolder extends ApiResponse {

    @Expose
    @SerializedName("app_settings")
    public AppSettings appSettings;
}
