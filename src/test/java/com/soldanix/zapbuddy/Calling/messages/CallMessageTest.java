package com.soldanix.zapbuddy.Calling.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallMessageTest {

    @Test
    public void everyCallTypeSurvivesTheJsonRoundTrip() throws Exception {
        for (CallMessage.CallType type : CallMessage.CallType.values()) {
            JSONObject json = new CallMessage().setType(type).toJson();
            assertEquals(type, CallMessage.fromJson(json).type);
        }
        assertEquals(CallMessage.CallType.kMTSDataChannelMessageTypeHangup,
                CallMessage.fromJson(new JSONObject("{\"callType\":\"HANGUP\"}")).type);
        assertNull(CallMessage.fromJson(new JSONObject("{\"callType\":\"ring\"}")));
        assertNull(CallMessage.fromJson(null));
    }
}
