/*
 * Lists call signaling message kinds as constants without numeric codes.
 */
package com.soldanix.zapbuddy.protocol;

/**
 * SignalingCodes: Defines the call signaling message types.
 */
public class SignalingCodes {

    /**
     * Without explicit codes, ordinal() follows declaration order, so reordering constants changes
     * it.
     */
    public enum SignalingMessageType {
        kMTSSignalingMessageTypeCandidate,
        kMTSSignalingMessageTypeOffer,
        kMTSSignalingMessageTypeAnswer,
        kMTSSignalingMessageTypeBusy,
        kMTSSignalingMessageTypeMissedCall,
        kMTSSignalingMessageTypeDecline,
        kMTSSignalingMessageTypeHangup,
        kMTSSignalingMessageTypeStartCall,
    }
}
