/*
 * Mutable record of one verification attempt: when it happened, its token, how many attempts were
 * made and the ValidationResponse result. The token is fixed at construction, while the time,
 * attempt count and result have setters so callers can update one status object in place.
 */
package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model;

import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.ValidationResponse;

public class VerificationStatus {
    private long timestamp;
    private String token;
    private int attempts;
    private ValidationResponse result;

    public VerificationStatus(long timestamp, String token, int attempts, ValidationResponse result) {
        this.timestamp = timestamp;
        this.token = token;
        this.attempts = attempts;
        this.result = result;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public ValidationResponse getResult() {
        return result;
    }

    public void setResult(ValidationResponse result) {
        this.result = result;
    }
}
