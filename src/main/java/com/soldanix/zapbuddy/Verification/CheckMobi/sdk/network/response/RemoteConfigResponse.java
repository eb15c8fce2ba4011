package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response;

/**
 * Reply of v1/validation/remote-config. Nothing in the app reads its fields yet.
 */
public class RemoteConfigResponse {
}
