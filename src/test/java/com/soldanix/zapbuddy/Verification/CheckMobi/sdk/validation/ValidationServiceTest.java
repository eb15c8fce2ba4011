package com.soldanix.zapbuddy.Verification.CheckMobi.sdk.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.model.Country;
import com.soldanix.zapbuddy.Verification.CheckMobi.sdk.network.response.RemoteConfigResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValidationServiceTest {

    @Test
    public void numberIsPlusPrefixAndLocalNumber() {
        Country pakistan = new Country("92", "Pakistan", "");
        assertEquals("+923001234567", ValidationService.formatPhoneNumber(pakistan, "3001234567"));
        assertNull(ValidationService.formatPhoneNumber(null, "3001234567"));
        assertNull(ValidationService.formatPhoneNumber(pakistan, null));
    }

    @Test
    public void missingNumberFailsThroughTheCallbackWithoutARequest() {
        final List<Throwable> failures = new ArrayList<>();
        ValidationService.requestRemoteConfig(new Country("92", "Pakistan", ""), null, new Callback<RemoteConfigResponse>() {
            @Override
            public void onResponse(Call<RemoteConfigResponse> call, Response<RemoteConfigResponse> response) {
                throw new AssertionError("no request expected");
            }

            @Override
            public void onFailure(Call<RemoteConfigResponse> call, Throwable t) {
                assertNull(call);
                failures.add(t);
            }
        });
        assertEquals(1, failures.size());
    }
}
