/*
 * Describes one payment option sent by the server and classifies it by its title text. Each isX
 * check is a whole-string, case-insensitive match on title, and each returns false when title is
 * null.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentMethod {
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("id")
    public int paymentMethodId;
    @Expose
    @SerializedName("display_title")
    public String displayTitle;
    @Expose
    @SerializedName("coupon_applicable")
    public boolean couponApplicable;

    /**
     * Matches a title equal to the literal in any letter case. A title with extra words or
     * surrounding spaces does not match, and the same rule holds for every check below.
     */
    public boolean isSimpl(){
        return title != null && title.equalsIgnoreCase("simpl");
    }

    public boolean isCashOnDelivery() {
        return title != null && title.equalsIgnoreCase("cash on delivery");
    }

    public boolean isCouponsOnDelivery() {
        return title != null && title.equalsIgnoreCase("coupons on delivery");
    }

    public boolean isOnline() {
        return title != null && title.equalsIgnoreCase("online");
    }

    public boolean isMobikwik() {
        return title != null && title.equalsIgnoreCase("mobikwik");
    }

    public boolean isPaytmWallet() {
        return title != null && title.equalsIgnoreCase("paytm wallet");
    }

}
