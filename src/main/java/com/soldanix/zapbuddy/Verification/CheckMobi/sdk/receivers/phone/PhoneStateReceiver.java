package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.receivers.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.api.CallVerificationApi;

/**
 * Watches for the ringing validation call. The last four digits of the caller number are the pin;
 * it is sent with the pending validation id to this app as "CallListener.CALL_TO_VERIFY".
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private static final int PIN_LENGTH = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            return;
        }
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        String id = CallVerificationApi.getPendingId();
        if (TextUtils.isEmpty(number) || number.length() < PIN_LENGTH || TextUtils.isEmpty(id)) {
            return;
        }
        Intent verify = new Intent("CallListener.CALL_TO_VERIFY");
        verify.setPackage(context.getPackageName());
        verify.putExtra("ValidationController.PIN_EXTRA", number.substring(number.length() - PIN_LENGTH));
        verify.putExtra("ValidationController.ID_EXTRA", id);
        context.sendBroadcast(verify);
    }
}
