package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.api;

import android.content.Context;

import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.CheckMobiSdk;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.response.CallVerificationResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks CheckMobi to validate a number by a call of the given type ("reverse_cli": a missed call
 * whose caller number ends in the pin). The id of the last accepted request is kept for
 * PhoneStateReceiver.
 */
public class CallVerificationApi {

    private static String pendingId;

    public static synchronized String getPendingId() {
        return pendingId;
    }

    private static synchronized void setPendingId(String id) {
        pendingId = id;
    }

    public static void requestCall(Context context, String type, String number, final Callback<CallVerificationResponse> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("number", number);
        body.put("type", type);
        body.put("platform", "android");
        CheckMobiService.getApi().requestValidation(CheckMobiSdk.getInstance().getApiKey(), body)
                .enqueue(new Callback<CallVerificationResponse>() {
                    @Override
                    public void onResponse(Call<CallVerificationResponse> call, Response<CallVerificationResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            setPendingId(response.body().getId());
                        }
                        callback.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<CallVerificationResponse> call, Throwable t) {
                        callback.onFailure(call, t);
                    }
                });
    }
}
