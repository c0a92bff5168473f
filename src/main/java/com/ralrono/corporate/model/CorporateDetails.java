/*
 * Gson data holder for the corporate offer content: a header image, share text, subject and URL,
 * how-it-works and terms URLs, and two discount titles. All fields are strings tied to snake_case
 * JSON keys, and a key missing from the JSON leaves its field null.
 */
package com.ralrono.corporate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model for corporate details object.
 */
public class CorporateDetails {

    @SerializedName("header_image_url")
    @Expose
    public String headerImageUrl;

    @SerializedName("share_text")
    @Expose
    public String shareText;

    @SerializedName("share_subject")
    @Expose
    public String shareSubject;

    @SerializedName("share_url")
    @Expose
    public String shareUrl;

    @SerializedName("how_it_works_url")
    @Expose
    public String howItWorksUrl;

    @SerializedName("terms_and_conditions_url")
    @Expose
    public String termsAndConditionsUrl;

    @SerializedName("corporate_coupon_discount_title")
    @Expose
    public String corporateCouponDiscountTitle;

    @SerializedName("corporate_first_time_discount_title")
    @Expose
    public String corporateFirstTimeDiscountTitle;
}
