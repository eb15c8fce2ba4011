/*
 * Holds one process-wide API key in an eagerly created singleton; getApiKey returns null until
 * setApiKey has been called.
 */
package com.soldanix.zapbuddy.Verification.CheckMobi.sdk;

public class CheckMobiSdk {

    private static CheckMobiSdk instance = new CheckMobiSdk();

    private String apiKey;

    private CheckMobiSdk(){
    }

    public static CheckMobiSdk getInstance(){
        return instance;
    }

    public void setApiKey(String apiKey){
        this.apiKey = apiKey;
    }

    public String getApiKey(){
        return apiKey;
    }
}
