package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network;

import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request.RemoteConfigRequest;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request.ValidationRequest;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request.VerifyRequest;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.RemoteConfigResponse;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.ValidationResponse;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.VerificationResult;

import e.b.i;
import e.b.o;

/**
 * Each method takes the API key as its Authorization value plus a request object. The paths are
 * relative to the base address set in CheckMobiClient.
 */
public interface CheckMobiApi {

    @o(a = "v1/validation/remote-config")
    e.b_2<RemoteConfigResponse> fetchRemoteConfig(@i(a = "Authorization") String authorization, @e.b.a_2 RemoteConfigRequest body);

    @o(a = "v1/validation/verify")
    e.b_2<VerificationResult> verifyCode(@i(a = "Authorization") String authorization, @e.b.a_2 VerifyRequest body);

    @o(a = "v1/validation/request")
    e.b_2<ValidationResponse> requestValidation(@i(a = "Authorization") String authorization, @e.b.a_2 ValidationRequest body);

}
