package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request;

/**
 * Body of v1/validation/request. Nothing in the app builds one yet.
 */
public class ValidationRequest {
}
