package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network;

import e.m;

/**
 * Built eagerly at class load. Every caller shares one api object, so changes here affect all
 * requests.
 */
public class CheckMobiClient {

    private static CheckMobiClient instance = new CheckMobiClient();

    private m retrofit;
    private CheckMobiApi api;

    private CheckMobiClient() {
        retrofit = new m.a_2()
                .a("https://api.checkmobi.com")
                .a(e.a.a.a_2.a())
                .a();

        api = retrofit.a(CheckMobiApi.class);
    }

    public static CheckMobiClient getInstance() {
        return instance;
    }

    public CheckMobiApi getApi() {
        return api;
    }
}
