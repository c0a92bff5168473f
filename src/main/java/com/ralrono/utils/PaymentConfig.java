/*
 * Static getters for the gateway merchant values and URLs. The URLs are rebuilt from
 * ApiKeys.baseUrl on every call, so they follow the backend setting. The wallet-screen getters at
 * the end return the same values under other names.
 */
package com.ralrono.utils;

/**
 * Merchant settings of the payment gateways (PayU for orders and wallet points, MobiKwik).
 * The gateway pages are served by the backend (its base URL is the backend_base_url setting);
 * PaymentWebView tells the gateways apart by "payu.in" and "mobikwik.com" in these URLs.
 */
public class PaymentConfig {

    private static final String PAYU_KEY = "ralrono_payu_key";
    private static final String PAYU_SALT = "ralrono_payu_salt";
    private static final String MOBIKWIK_MID = "ralrono_mobikwik_mid";
    private static final String MOBIKWIK_KEY = "ralrono_mobikwik_key";
    private static final String MERCHANT_NAME = "Ralrono";

    public static String getPayuKey() {
        return PAYU_KEY;
    }

    public static String getPayuSalt() {
        return PAYU_SALT;
    }

    public static String getPayuUrl() {
        // baseUrl ends in '/', so a base of B/ gives B/payu.in/_payment.
        return ApiKeys.baseUrl() + "payu.in/_payment";
    }

    public static String getMobikwikMid() {
        return MOBIKWIK_MID;
    }

    public static String getMobikwikKey() {
        return MOBIKWIK_KEY;
    }

    public static String getMerchantName() {
        return MERCHANT_NAME;
    }

    public static String getMobikwikUrl() {
        // Built the same way: a base of B/ gives B/mobikwik.com/wallet.
        return ApiKeys.baseUrl() + "mobikwik.com/wallet";
    }

    // The same settings for the wallet payment screen.

    public static String getApiKey() {
        return getPayuKey();
    }

    public static String getSaltKey() {
        return getPayuSalt();
    }

    public static String getPaymentUrl() {
        return getPayuUrl();
    }

    public static String getMerchantCode() {
        // On the wallet screen, the merchant code is the MobiKwik merchant id, and getSecretKey
        // below returns the MobiKwik key.
        return getMobikwikMid();
    }

    public static String getSecretKey() {
        return getMobikwikKey();
    }

    public static String getProductName() {
        return getMerchantName();
    }

    public static String getWalletUrl() {
        return getMobikwikUrl();
    }
}
