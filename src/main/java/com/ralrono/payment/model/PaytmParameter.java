/*
 * Plain Gson holder for one key and value, both left null when missing from the JSON.
 */
package com.ralrono.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One name/value pair of the Paytm order parameters the server adds (MID, CHECKSUMHASH, ...).
 */
public class PaytmParameter {
    @Expose
    @SerializedName("key")
    public String key;
    @Expose
    @SerializedName("value")
    public String value;
}
