package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.api;

import android.content.Context;

import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.CheckMobiSdk;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.response.CallVerificationResponse;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.response.VerifyPinResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Checks a pin against a CheckMobi validation. The key set in CheckMobiSdk is sent as the
 * Authorization value.
 */
public class CheckMobiService {

    interface Api {
        @POST("v1/validation/request")
        Call<CallVerificationResponse> requestValidation(@Header("Authorization") String authorization, @Body Map<String, String> body);

        @POST("v1/validation/verify")
        Call<VerifyPinResponse> verifyPin(@Header("Authorization") String authorization, @Body Map<String, String> body);
    }

    private static Api api;

    static synchronized Api getApi() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl("https://api.checkmobi.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    public static void verifyPin(Context context, String id, String pin, Callback<VerifyPinResponse> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("id", id);
        body.put("pin", pin);
        getApi().verifyPin(CheckMobiSdk.getInstance().getApiKey(), body).enqueue(callback);
    }
}
