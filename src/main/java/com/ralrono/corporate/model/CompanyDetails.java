/*
 * Plain Gson data holder for the company screen's content: image URLs, coupon texts, a terms link,
 * button and share texts, and a pre-order flag. Each field is bound to a snake_case JSON key and
 * marked @Expose, so Gson keeps it even when set to skip fields without that annotation.
 */
package com.ralrono.corporate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model for company details.
 */
public class CompanyDetails {

    @SerializedName("company_logo")
    @Expose
    public String companyLogo;

    @SerializedName("header_image_url")
    @Expose
    public String headerImageUrl;

    @SerializedName("coupon")
    @Expose
    public String coupon;

    @SerializedName("coupon_above_text")
    @Expose
    public String couponAboveText;

    @SerializedName("coupon_bottom_text")
    @Expose
    public String couponBottomText;

    @SerializedName("terms_and_conditions_url")
    @Expose
    public String termsAndConditionsUrl;

    @SerializedName("corporate_coupon_discount_title")
    @Expose
    public String corporateCouponDiscountTitle;

    /**
     * A primitive, so a missing "pre_order" key leaves it false rather than null.
     */
    @SerializedName("pre_order")
    @Expose
    public boolean preOrder;

    @SerializedName("order_now_button_text")
    @Expose
    public String orderNowButtonText;

    @SerializedName("share_text")
    @Expose
    public String shareText;

    @SerializedName("share_subject")
    @Expose
    public String shareSubject;

}
