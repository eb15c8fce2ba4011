/*
 * Declares three Retrofit POST endpoints of the validation API: request a validation, fetch remote
 * config and verify a code. Each takes the raw Authorization header value and a JSON body, and
 * returns a Call that is not sent until executed or enqueued. The paths are relative and resolve
 * against the base URL set in CheckMobiClient.
 */
package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network;

import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request.RemoteConfigRequest;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request.ValidationRequest;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.request.VerifyRequest;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.RemoteConfigResponse;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.ValidationResponse;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.VerificationResult;

import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CheckMobiApi {

    /**
     * ValidationService passes the SDK's stored API key unchanged as this header value and
     * enqueues the call with the caller's callback.
     */
    @POST(value = "v1/validation/remote-config")
    retrofit2.Call<RemoteConfigResponse> fetchRemoteConfig(@Header(value = "Authorization") String authorization, @retrofit2.http.Body RemoteConfigRequest body);

    @POST(value = "v1/validation/verify")
    retrofit2.Call<VerificationResult> verifyCode(@Header(value = "Authorization") String authorization, @retrofit2.http.Body VerifyRequest body);

    @POST(value = "v1/validation/request")
    retrofit2.Call<ValidationResponse> requestValidation(@Header(value = "Authorization") String authorization, @retrofit2.http.Body ValidationRequest body);

}
