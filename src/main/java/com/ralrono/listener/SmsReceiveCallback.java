/*
 * Callback through which SmsListener delivers the four-digit code it found.
 */
package com.ralrono.listener;

/**
 * Receives the code read from an incoming SMS by {@link SmsListener}.
 */
public interface SmsReceiveCallback {

    void onSmsReceived(String otp);
}
