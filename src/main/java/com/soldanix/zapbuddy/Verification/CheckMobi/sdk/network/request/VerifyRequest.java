package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request;

/**
 * Body of v1/validation/verify. Nothing in the app builds one yet.
 */
public class VerifyRequest {
}
