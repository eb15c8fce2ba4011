package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request;

/**
 * Body of v1/validation/remote-config: the full number ("+" and country prefix) and the device
 * language, sent as JSON by the Gson converter.
 */
public class RemoteConfigRequest {
    private String number;
    private String language;

    public RemoteConfigRequest(String number, String language) {
        this.number = number;
        this.language = language;
    }
}
