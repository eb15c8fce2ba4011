/*
 * Builds one Retrofit instance with a Gson converter when the class loads, and exposes the
 * CheckMobiApi proxy created from it, so every caller shares that proxy.
 */
package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network;

import retrofit2.Retrofit;

public class CheckMobiClient {

    private static CheckMobiClient instance = new CheckMobiClient();

    private Retrofit retrofit;
    private CheckMobiApi api;

    private CheckMobiClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.checkmobi.com")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        // The proxy turns each interface method into an HTTP request against the base URL.
        api = retrofit.create(CheckMobiApi.class);
    }

    public static CheckMobiClient getInstance() {
        return instance;
    }

    public CheckMobiApi getApi() {
        return api;
    }
}
