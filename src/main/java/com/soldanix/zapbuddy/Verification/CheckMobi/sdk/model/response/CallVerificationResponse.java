package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.response;

/**
 * Reply of v1/validation/request: the id that the pin is later verified against.
 */
public class CallVerificationResponse {

    private String id;

    public String getId() {
        return id;
    }
}
