/*
 * Converts a call-control message between an in-memory enum and a JSON object that holds one
 * "callType" string. The control actions are start, remote start, decline, hangup, hold/unhold,
 * mute/unmute and video mute/unmute. fromJson maps the incoming string to a constant, ignoring
 * case, and toJson maps the constant back to its fixed camel-case spelling. A parse followed by a
 * serialize therefore normalizes case, so "HANGUP" comes back out as "hangup".
 */
package com.soldanix.zapbuddy.Calling.messages;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMessage {
    /**
     * Each constant pairs with exactly one callType string in both fromJson and toJson, so a new
     * constant needs an entry in both places to travel over the wire.
     */
    public enum CallType {
        kMTSDataChannelMessageTypeStartCall,
        kMTSDataChannelMessageTypeRemoteStartCall,
        kMTSDataChannelMessageTypeDecline,
        kMTSDataChannelMessageTypeHangup,
        kMTSDataChannelMessageTypeHold,
        kMTSDataChannelMessageTypeUnHold,
        kMTSDataChannelMessageTypeMute,
        kMTSDataChannelMessageTypeUnMute,
        kMTSDataChannelMessageTypeVideoMute,
        kMTSDataChannelMessageTypeVideoUnMute
    }

    /**
     * Stays null until setType is called, and toJson needs it set.
     */
    public CallType type;

    /**
     * Returns this so that construction and typing fit in one expression, as fromJson does.
     */
    public CallMessage setType(CallType type) {
        this.type = type;
        return this;
    }

    /**
     * Returns null for a null object or for a callType that matches none of the ten strings. A
     * missing "callType" key makes getString throw JSONException instead.
     */
    public static CallMessage fromJson(JSONObject object) throws JSONException {
        if(object == null) return null;

        CallMessage message = null;
        String type = object.getString("callType");

        if(type.equalsIgnoreCase("decline")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeDecline);
        }else if(type.equalsIgnoreCase("startCall")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeStartCall);
        }else if(type.equalsIgnoreCase("remoteStartCall")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeRemoteStartCall);
        }else if(type.equalsIgnoreCase("hangup")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeHangup);
        }else if(type.equalsIgnoreCase("hold")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeHold);
        }else if(type.equalsIgnoreCase("unHold")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeUnHold);
        }else if(type.equalsIgnoreCase("mute")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeMute);
        }else if(type.equalsIgnoreCase("unMute")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeUnMute);
        }else if(type.equalsIgnoreCase("videoMute")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeVideoMute);
        }else if(type.equalsIgnoreCase("videoUnMute")){
            message = new CallMessage().setType(CallType.kMTSDataChannelMessageTypeVideoUnMute);
        }

        return message;
    }

    /**
     * Requires type to be set, because switching on a null enum throws NullPointerException.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        // Every constant has a case, so any set type yields an object with exactly the one
        // "callType" key.
        switch (type){
            case kMTSDataChannelMessageTypeStartCall:{
                obj.put("callType","startCall");
            }break;
            case kMTSDataChannelMessageTypeRemoteStartCall:{
                obj.put("callType","remoteStartCall");
            }break;
            case kMTSDataChannelMessageTypeDecline:{
                obj.put("callType","decline");
            }break;
            case kMTSDataChannelMessageTypeHangup:{
                obj.put("callType","hangup");
            }break;
            case kMTSDataChannelMessageTypeHold:{
                obj.put("callType","hold");
            }break;
            case kMTSDataChannelMessageTypeUnHold:{
                obj.put("callType","unHold");
            }break;
            case kMTSDataChannelMessageTypeMute:{
                obj.put("callType","mute");
            }break;
            case kMTSDataChannelMessageTypeUnMute:{
                obj.put("callType","unMute");
            }break;
            case kMTSDataChannelMessageTypeVideoMute:{
                obj.put("callType","videoMute");
            }break;
            case kMTSDataChannelMessageTypeVideoUnMute:{
                obj.put("callType","videoUnMute");
            }break;
        }

        return obj;
    }
}
