package com.ralrono.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The OTP screens fill in the code from an incoming SMS: SmsListener hands the first group of four
 * digits in the message to the callback while it is listening, and nothing after it stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsListenerTest {

    private Activity activity;
    private final List<String> received = new ArrayList<>();
    private final SmsReceiveCallback callback = new SmsReceiveCallback() {
        @Override
        public void onSmsReceived(String otp) {
            received.add(otp);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void passesTheFourDigitCodeOfAnIncomingSms() {
        SmsListener listener = new SmsListener();
        listener.startListening(activity, callback);

        deliverSms("Your OTP for sign in is 4821. Valid for 10 minutes");

        assertEquals(1, received.size());
        assertEquals("4821", received.get(0));
    }

    @Test
    public void ignoresMessagesWithoutAFourDigitCode() {
        SmsListener listener = new SmsListener();
        listener.startListening(activity, callback);

        deliverSms("Order 123456 is on its way");

        assertTrue(received.isEmpty());
    }

    @Test
    public void nothingArrivesAfterStopListening() {
        SmsListener listener = new SmsListener();
        listener.startListening(activity, callback);
        listener.stopListening(activity);

        deliverSms("Your OTP is 7305");

        assertTrue(received.isEmpty());
    }

    private void deliverSms(String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{deliverPdu(body)});
        intent.putExtra("format", "3gpp");
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A GSM SMS-DELIVER PDU from sender "1234" with a 7-bit default-alphabet body (letters, digits,
     * spaces and the punctuation used here share their ASCII codes in that alphabet).
     */
    private static byte[] deliverPdu(String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                        // no SMSC address
        out.write(0x04);                        // SMS-DELIVER
        out.write(0x04);                        // sender: 4 digits
        out.write(0x81);                        // unknown type, ISDN plan
        out.write(0x21);
        out.write(0x43);                        // "1234" in swapped semi-octets
        out.write(0x00);                        // protocol id
        out.write(0x00);                        // 7-bit default alphabet
        byte[] timestamp = {0x62, 0x21, 0x51, 0x02, 0x00, 0x00, 0x00};
        out.write(timestamp, 0, timestamp.length);
        out.write(body.length());               // user data length in septets
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < body.length(); i++) {
            acc |= (body.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }
}
