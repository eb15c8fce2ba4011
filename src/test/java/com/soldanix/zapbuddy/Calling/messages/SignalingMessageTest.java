package com.soldanix.zapbuddy.Calling.messages;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

@RunWith(RobolectricTestRunner.class)
public class SignalingMessageTest {

    /** toJson leaves out the sender fields that fromJson requires; the sender adds them. */
    private static JSONObject withSender(JSONObject json) throws Exception {
        return json.put("senderId", "+491").put("uuid", "u1").put("isVideo", true);
    }

    @Test
    public void candidateAndDescriptionsAreReadBackAsWritten() throws Exception {
        SignalingMessage candidate = SignalingMessage.fromJson(withSender(
                new SignalingMessage().withCandidate(new IceCandidate("audio", 1, "candidate:1")).toJson()));
        assertEquals("audio", candidate.candidate.sdpMid);
        assertEquals(1, candidate.candidate.sdpMLineIndex);
        assertEquals("candidate:1", candidate.candidate.sdp);

        SignalingMessage answer = SignalingMessage.fromJson(withSender(new SignalingMessage()
                .withDescription(new SessionDescription(SessionDescription.Type.ANSWER, "v=0")).toJson()));
        assertEquals(SessionDescription.Type.ANSWER, answer.sessionDescription.type);
        assertEquals("v=0", answer.sessionDescription.description);
    }
}
