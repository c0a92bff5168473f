/*
 * Wraps one dynamically registered BroadcastReceiver for SMS_RECEIVED. startListening swaps in a
 * new receiver, and readOtp turns each broadcast into message text and pulls the code from it.
 * stopListening unregisters the receiver from the activity it is given.
 */
package com.ralrono.listener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for incoming SMS while a screen waits for a one-time code, and hands the code (the first
 * group of four digits in the message) to the callback. Needs the RECEIVE_SMS permission.
 */
public class SmsListener {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Matches four digits that do not touch another digit. "code 1234." gives 1234, "123456" gives
     * nothing, and "12345 or 6789" gives 6789.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");

    private BroadcastReceiver receiver = null;

    public SmsListener() {
    }

    /**
     * Registers the SMS receiver on the activity. A receiver registered earlier by this listener is
     * replaced.
     */
    public void startListening(Activity activity, final SmsReceiveCallback callback) {
        if (activity == null) return;
        // Any previous receiver is unregistered first, so one listener never holds two. If that
        // receiver was registered on another activity, the IllegalArgumentException is caught.
        stopListening(activity);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String otp = readOtp(intent);
                if (otp != null && callback != null) {
                    callback.onSmsReceived(otp);
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(SMS_RECEIVED));
    }

    /**
     * Unregisters the receiver, if one is registered.
     */
    public void stopListening(Activity activity) {
        if (receiver != null && activity != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered on this activity
            }
        }
        // Dropped in every case, so a later stopListening does nothing until startListening runs
        // again.
        receiver = null;
    }

    private static String readOtp(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return null;
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) return null;
        String format = extras.getString("format");
        StringBuilder body = new StringBuilder();
        // A long SMS arrives as several PDUs. Their bodies are joined before matching, so a code
        // split across two parts is still found.
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = OTP_PATTERN.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }
}
