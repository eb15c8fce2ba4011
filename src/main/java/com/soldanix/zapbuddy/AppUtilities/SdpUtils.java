package com.soldanix.zapbuddy.AppUtilities;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Reads the WebRTC parts of a signalling message, with the keys SignalingMessage.toJson writes
 * ("sdpMlineIndex", "sdpMid", "sdp"; the description type comes from "callType").
 */
public class SdpUtils {

    public static IceCandidate candidateFromJson(JSONObject object) throws JSONException {
        return new IceCandidate(object.getString("sdpMid"), object.getInt("sdpMlineIndex"), object.getString("sdp"));
    }

    public static SessionDescription sessionDescriptionFromJson(JSONObject object) throws JSONException {
        SessionDescription.Type type = object.getString("callType").equalsIgnoreCase("offer")
                ? SessionDescription.Type.OFFER : SessionDescription.Type.ANSWER;
        return new SessionDescription(type, object.getString("sdp"));
    }
}
