package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response;

/**
 * Reply of v1/validation/request, also kept in model.VerificationStatus. Nothing in the app reads
 * its fields yet.
 */
public class ValidationResponse {
}
