package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.validation;

import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.CheckMobiSdk;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.Country;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.CheckMobiClient;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request.RemoteConfigRequest;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.RemoteConfigResponse;

import retrofit2.Callback;

import java.util.Locale;

public class ValidationService {

    /**
     * Joins "+", the prefix and the number. For example, prefix "92" and "3001234567" give
     * "+923001234567". Returns null if either is null.
     */
    public static String formatPhoneNumber(Country country, String number){
        if(country != null && number != null){
            return "+" + country.getPrefix() + number;
        } else {
            return null;
        }
    }

    /**
     * Requests the remote validation config for the given country and number
     * @param country - country data associated with the phone number
     * @param number - phone number (without country code)
     * @param callback - the callback of the request, it will be called when the request is complete or fails
     */
    public static void requestRemoteConfig(Country country, String number, final Callback<RemoteConfigResponse> callback) {
        String formattedNumber = formatPhoneNumber(country, number);

        if (formattedNumber != null) {
            // The stored API key is sent as the Authorization value, and the device language goes
            // with the number.
            retrofit2.Call<RemoteConfigResponse> call = CheckMobiClient.getInstance().getApi().fetchRemoteConfig(
                    CheckMobiSdk.getInstance().getApiKey(),
                    new RemoteConfigRequest(formattedNumber, Locale.getDefault().getLanguage())
            );

            call.enqueue(callback);
        } else {
            // A null country or number fails through the same callback with a null response and no
            // network call.
            callback.onFailure(null, new Throwable("Country Code or Number null!"));
        }
    }
}
