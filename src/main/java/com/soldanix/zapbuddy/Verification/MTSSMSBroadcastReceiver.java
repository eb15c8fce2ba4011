/*
 * Receives SMS Retriever broadcasts from Play services and reports the outcome to the single
 * listener set through setListener. On SUCCESS it extracts the one-time code from the message
 * text, and on TIMEOUT it calls onTimeout. Both outcomes are dropped while no listener is set, and
 * other status codes are ignored.
 */
package com.soldanix.zapbuddy.Verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class MTSSMSBroadcastReceiver extends BroadcastReceiver {

    private SmsListener listener = null;

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    interface SmsListener {
        void onSmsCodeReceived(String code);

        void onTimeout();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String smsMessage = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // Extract one-time code and notify listener
                    if (listener != null) {
                        // The fixed prefix is removed, then the first space-separated word is
                        // taken. For example, "<#> Your OTP is: 123456 abcd" becomes "123456
                        // abcd", and the code is "123456". If the prefix is absent, the first word
                        // of the whole message is returned.
                        String otp = smsMessage.replace("<#> Your OTP is: ", "").split(" ")[0];
                        listener.onSmsCodeReceived(otp);
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Timed out. no sms found within timeout.
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    break;
            }
        }
    }
}
