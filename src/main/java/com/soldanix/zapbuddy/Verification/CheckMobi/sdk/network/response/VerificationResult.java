package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response;

/**
 * Reply of v1/validation/verify. Nothing in the app reads its fields yet.
 */
public class VerificationResult {
}
