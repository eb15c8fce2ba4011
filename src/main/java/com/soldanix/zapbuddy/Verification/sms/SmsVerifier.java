package com.soldanix.zapbuddy.Verification.sms;

import android.app.Activity;
import android.telephony.SmsManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Four-digit code by SMS: the code is made here, sent by the device's SMS service to the number
 * in the form the SMS Retriever reads ("<#> Your OTP is: NNNN"), and checked here. Needs SEND_SMS.
 */
public class SmsVerifier {

    public interface Listener {
        void onCodeSent(Result result);

        void onVerified(Result result);

        void onFailed(Result result);
    }

    /**
     * The number a step was for, and why it failed (null on success).
     */
    public static class Result {
        public final String phoneNumber;
        public final String error;

        Result(String phoneNumber, String error) {
            this.phoneNumber = phoneNumber;
            this.error = error;
        }
    }

    private static final SmsVerifier instance = new SmsVerifier();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sentCodes = new HashMap<>();

    public static SmsVerifier getInstance() {
        return instance;
    }

    public void sendCode(String phoneNumber, Listener listener, Activity activity) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        try {
            SmsManager.getDefault().sendTextMessage(phoneNumber, null, "<#> Your OTP is: " + code, null, null);
        } catch (RuntimeException e) {
            // No SEND_SMS permission, no telephony or a malformed number.
            if (listener != null) listener.onFailed(new Result(phoneNumber, e.getMessage()));
            return;
        }
        synchronized (sentCodes) {
            sentCodes.put(phoneNumber, code);
        }
        if (listener != null) listener.onCodeSent(new Result(phoneNumber, null));
    }

    public void verifyCode(String phoneNumber, String code, Listener listener, Activity activity) {
        String sent;
        synchronized (sentCodes) {
            sent = sentCodes.get(phoneNumber);
        }
        if (listener == null) return;
        if (sent != null && sent.equals(code)) {
            synchronized (sentCodes) {
                sentCodes.remove(phoneNumber);
            }
            listener.onVerified(new Result(phoneNumber, null));
        } else {
            listener.onFailed(new Result(phoneNumber, "Wrong code"));
        }
    }
}
