/*
 * Represents one WebRTC signaling message: an ICE candidate, an SDP offer or answer, or a control
 * signal (busy, hangup, decline, startCall). Each message also carries a sender id, a call uuid
 * and a video flag, and an offer additionally carries a "tunServers" JSON array. fromJson reads
 * the shared fields first, builds the message for its callType (using SdpUtils for candidates and
 * descriptions), and then applies the shared fields. toJson writes only callType and the payload
 * for that type; senderId, uuid and isVideo are not included in its output.
 */
package com.soldanix.zapbuddy.Calling.messages;

import com.soldanix.zapbuddy.AppUtilities.SdpUtils;
import com.soldanix.zapbuddy.protocol.SignalingCodes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignalingMessage {

    /**
     * Set by setType, withCandidate, withDescription or asBusy, and it selects which fields toJson
     * reads.
     */
    public SignalingCodes.SignalingMessageType type;
    /**
     * Filled only by withCandidate, and read by toJson for the candidate type.
     */
    public IceCandidate candidate;
    /**
     * Filled only by withDescription, and read by toJson for offers and answers.
     */
    public SessionDescription sessionDescription;
    private String uuid;
    private String senderId;
    private boolean isVideo;
    /**
     * Set by fromJson only for offers, and written by toJson only for offers.
     */
    private JSONArray tunServers;

    public JSONArray getTunServers() {
        return tunServers;
    }

    public void setTunServers(JSONArray tunServers) {
        this.tunServers = tunServers;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // A uuid that reads as the text "null", in any case, is stored as an empty string. A null
        // argument throws NullPointerException.
        this.uuid = uuid.equalsIgnoreCase("null") ? "" : uuid;
    }

    public SignalingMessage setType(SignalingCodes.SignalingMessageType type) {
        this.type = type;
        return this;
    }

    public SignalingMessage withCandidate(IceCandidate candidate) {
        // Forces the candidate type whatever was set before, and stores a new IceCandidate built
        // from the three fields of the argument.
        this.type = SignalingCodes.SignalingMessageType.kMTSSignalingMessageTypeCandidate;
        this.candidate = new IceCandidate(candidate.sdpMid,candidate.sdpMLineIndex,candidate.sdp);
        return this;
    }

    public SignalingMessage withDescription(SessionDescription description) {
        // Any description type other than OFFER or ANSWER leaves type as it was, but the
        // description is still stored.
        if (description.type == SessionDescription.Type.OFFER) {
            this.type = SignalingCodes.SignalingMessageType.kMTSSignalingMessageTypeOffer;
        } else if (description.type == SessionDescription.Type.ANSWER) {
            this.type = SignalingCodes.SignalingMessageType.kMTSSignalingMessageTypeAnswer;
        }

        this.sessionDescription = new SessionDescription(description.type,description.description);
        return this;
    }

    public SignalingMessage asBusy(String senderId, String uuid, boolean isVideo) {
        this.type = SignalingCodes.SignalingMessageType.kMTSSignalingMessageTypeBusy;
        // Assigns the fields directly, which skips the "null" mapping done by setUuid.
        this.uuid = uuid;
        this.senderId = senderId;
        this.isVideo = isVideo;
        return this;
    }

    public static SignalingMessage fromJson(JSONObject object) throws JSONException {
        if(object == null) return null;

        SignalingMessage message = null;

        // All four keys are read before callType is checked, so a message of any type without them
        // throws JSONException. An offer also needs "tunServers".
        String senderId = object.getString("senderId");
        String callType = object.getString("callType");
        String uuid = object.getString("uuid");
        boolean isVideo = object.getBoolean("isVideo");

        if(callType.equalsIgnoreCase("candidate")){
            IceCandidate candidate = SdpUtils.candidateFromJson(object);
            message = new SignalingMessage().withCandidate(candidate);
        }else if(callType.equalsIgnoreCase("offer")){
            SessionDescription sessionDescription = SdpUtils.sessionDescriptionFromJson(object);
            message = new SignalingMessage().withDescription(sessionDescription);
            message.setTunServers(object.getJSONArray("tunServers"));
        }else if(callType.equalsIgnoreCase("answer")){
            SessionDescription sessionDescription = SdpUtils.sessionDescriptionFromJson(object);
            message = new SignalingMessage().withDescription(sessionDescription);
        }else if(callType.equalsIgnoreCase("busy")){
            message = new SignalingMessage().asBusy(senderId,uuid,isVideo);
        }else if(callType.equalsIgnoreCase("hangup")){
            message = new SignalingMessage().setType(SignalingCodes.SignalingMessageType.kMTSSignalingMessageTypeHangup);
        }else if(callType.equalsIgnoreCase("decline")){
            message = new SignalingMessage().setType(SignalingCodes.SignalingMessageType.kMTSSignalingMessageTypeDecline);
        }else if(callType.equalsIgnoreCase("startCall")){
            message = new SignalingMessage().setType(SignalingCodes.SignalingMessageType.kMTSSignalingMessageTypeStartCall);
        }
        // An unknown callType gives null. Otherwise the shared fields are applied afterwards,
        // which for busy overwrites the asBusy values with the same ones, passed this time through
        // setUuid.
        if(message == null){
            return null;
        }else{
            message.setUuid(uuid);
            message.setSenderId(senderId);
            message.setVideo(isVideo);
            return message;
        }

    }

    /**
     * Any exception while filling the object, including a null type in the switch, is printed and
     * caught. The object is then returned holding whatever keys were put before the failure.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try{
            switch (type){
                case kMTSSignalingMessageTypeCandidate:{
                    object.put("callType","candidate");
                    object.put("sdpMlineIndex",candidate.sdpMLineIndex);
                    object.put("sdpMid",candidate.sdpMid);
                    object.put("sdp",candidate.sdp);

                }break;
                case kMTSSignalingMessageTypeOffer:{
                    object.put("callType","offer");
                    object.put("sdp",sessionDescription.description);
                    // A null tunServers leaves the key out, because JSONObject.put with a null
                    // value removes the mapping.
                    object.put("tunServers",tunServers);
                }break;
                case kMTSSignalingMessageTypeAnswer:{
                    object.put("callType","answer");
                    object.put("sdp",sessionDescription.description);
                }break;
                case kMTSSignalingMessageTypeStartCall:{
                    object.put("callType","startCall");
                }break;
                case kMTSSignalingMessageTypeBusy:{
                    object.put("callType","busy");
                }break;
                case kMTSSignalingMessageTypeHangup:{
                    object.put("callType","hangup");
                }break;
                case kMTSSignalingMessageTypeDecline:{
                    object.put("callType","decline");
                }break;
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }



        return object;
    }
}
