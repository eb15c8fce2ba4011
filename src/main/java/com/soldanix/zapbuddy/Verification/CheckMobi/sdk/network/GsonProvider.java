package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network;

import com.google.a.e_2;

/**
 * One shared instance, created at class load and reused by every caller.
 */
public class GsonProvider {
    private static final e_2 gson = new e_2();

    public static e_2 getGson() {
        return gson;
    }
}
