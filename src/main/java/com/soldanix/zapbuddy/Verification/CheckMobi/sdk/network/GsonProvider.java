/*
 * Shares one default-configured Gson instance through a static getter.
 */
package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network;

import com.google.gson.Gson;

public class GsonProvider {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
