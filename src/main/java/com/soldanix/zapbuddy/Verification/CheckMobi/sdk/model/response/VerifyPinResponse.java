package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.response;

/**
 * Reply of v1/validation/verify: whether the pin matched the validation.
 */
public class VerifyPinResponse {

    private boolean validated;

    public boolean isValidated() {
        return validated;
    }
}
