/*
 * Four enums map each protocol constant to a fixed int code: getValue gives the code, and fromInt
 * reverses it by scanning values() in declaration order, returning the first match or null when no
 * constant carries that code. Codes are unique within each enum, but MessageType and UpdateType
 * both use small numbers, so the same int (for example 1) decodes to MBMessageTypeText or
 * MTSUpdateImage depending on which enum the caller picks.
 */
package com.soldanix.zapbuddy.protocol;

/**
 * ProtocolCodes: Integer codes used by the protocol.
 *
 * Four code families are defined:
 *  - MessageStatus   : Chat-level events (read, delivered, group ops, etc.)
 *  - MessageType     : Content types of a chat message (text, media, call log)
 *  - UpdateType      : Profile update operations (image, name, status, block)
 *  - CallStatus      : Call signaling events (offer, answer, etc.)
 */
public class ProtocolCodes {

    /**
     * Codes are spaced unevenly, so only exact values resolve: fromInt(205) gives
     * MBMessageStatusReceivedFromUser, while fromInt(206) gives null.
     */
    public enum MessageStatus {
        MBMessageStatusNone(0),
        MBMessageStatusSent(100),
        MBMessageStatusSentAKG(101),
        MBMessageStatusGroupInvitationReceived(102),
        MBMessageStatusReceived(200),
        MBMessageStatusReceivedFromUser(205),
        MBMessageStatusMultimediaReceived(210),
        MBMessageStatusMessageRead(250),
        MBMessageStatusNotSent(300),
        MBMessageStatusSendingFailed(400),
        MBMessageStatusReceivingFailed(500),
        MBMessageStatusSocketReconnect(600),
        MBMessageStatusTypingBegin(700),
        MBMessageStatusRecordingBegin(750),
        MBMessageStatusTypingEnd(800),
        MBMessageStatusRecordingEnd(810),
        MBMessageStatusGroupCreated(850),
        MBMessageStatusGroupJoined(900),
        MBMessageStatusGroupLeft(1000),
        MBMessageStatusGroupDecline(1010),
        MBMessageStatusGroupDeleted(1100),
        MBMessageStatusGroupAdminAdded(1200),
        MBMessageStatusGroupAdminRemoved(1300),
        MBMessageStatusGroupOwnerChanged(1400),
        MBMessageStatusGroupUserInvited(1500),
        MBMessageStatusGroupUserLimitReached(1600),

        /**
         * No constant carries 2400 to 2600, so fromInt on those codes returns null.
         */
        MBMessageStatusCheckUserIfOnline(2000),
        MBMessageStatusUserOnline(2100),
        MBMessageStatusUserOffline(2200),
        MBMessageStatusGroupUserRemoved(2300),

        // Account lifecycle
        MBMessageStatusAccountDeleted(2700),
        MBMessageStatusAccountCreated(2800),
        MBMessageStatusDeviceChanged(2900),
        MBMessageStatusNewSingUp(3000),

        MBMessageDeleteFromServer(3100),
        MBMessageAppVersionOutdated(3200),
        MBMessageStatusDelete(3300),
        MBMessageStatusUpdateDelete(3400),
        MBMessageStatusGroupImage(3500),

        MBMessageStatusUnsendMessage(3600),
        MBMessageStatusSocketActive(3700),
        MBMessageStatusSocketInActive(3800),

        // Misc
        MBMessageStatusMissedCall(3900),
        MBMessageStatusStopAPNS(4000),
        MBMessageStatusFeatureNotSupported(4100),
        MBMessageStatusGetSlientPush(4200),
        MBMessageStatusDeleteMediaFile(4300),
        MBMessageStatusDeleteGroupInvitation(4400);

        /**
         * The code is separate from ordinal(): MBMessageStatusSent has ordinal 1 but value 100, so
         * a stored ordinal would not come back correctly through fromInt.
         */
        private final int value;

        MessageStatus(int value) {
            this.value = value;
        }

        /**
         * Each call walks every constant, and an unknown code yields null, which callers must
         * check before a switch, since switching on a null enum throws NullPointerException.
         */
        public static MessageStatus fromInt(int value) {
            for (MessageStatus status : MessageStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes run 1 to 20 without gaps, so here each value is its ordinal plus one, for example
     * MBMessageTypeText has ordinal 0 and value 1.
     */
    public enum MessageType {
        MBMessageTypeText(1),
        MBMessageTypeImage(2),
        MBMessageTypeVideo(3),
        MBMessageTypeAudio(4),
        MBMessageTypeLocation(5),
        MBMessageTypeGroupLeft(6),
        MBMessageTypeGroupDeclined(7),
        MBMessageTypeGroupJoined(8),
        MBMessageTypeGroupCreated(9),
        MBMessageTypeGroupIconUpdate(10),
        MBMessageTypeGroupForcedLeft(11),
        MBMessageTypeGroupAdminAdded(12),
        MBMessageTypeGroupAdminRemoved(13),
        MBMessageTypeGroupDeleted(14),
        MBMessageTypeGroupOwnerChanged(15),
        MBMessageTypeGroupNameChanged(16),
        MBMessageTypeGroupUserInvited(17),
        MBMessageTypeMissedCall(18),
        MBMessageTypeMessageEncryption(19),
        MBMessageTypeSystemMessage(20);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        /**
         * fromInt(0) or any code above 20 returns null.
         */
        public static MessageType fromInt(int value) {
            for (MessageType type : MessageType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Code 5 is skipped, so fromInt(5) returns null and every later constant's value no longer
     * equals its ordinal plus one: MTSUpdateBlock has ordinal 4 but value 6.
     */
    public enum UpdateType {
        MTSUpdateImage(1),
        MTSUpdateStatus(2),
        MTSUpdateLocation(3),
        MTSUpdateName(4),

        MTSUpdateBlock(6),
        MTSUpdateUnblock(7),

        MTSUpdateRemoveCustomImage(8),
        MTSUpdateRemoveCustomLocation(9),
        MTSUpdateRemoveFriendsImage(10),
        MTSUpdateRemoveFriendsLocation(11),

        MTSUpdateFriendsImage(12),
        MTSUpdateFriendsLocation(13),
        MTSUpdateFriendsName(14);

        private final int value;

        UpdateType(int value) {
            this.value = value;
        }

        public static UpdateType fromInt(int value) {
            for (UpdateType type : UpdateType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes run from 4500 to 5100 in steps of 100, all above the highest MessageStatus code, 4400,
     * so the two sets never share a number.
     */
    public enum CallStatus {
        MBCallStatusOffer(4500),
        MBCallStatusAnswer(4600),
        MBCallStatusCandidate(4700),

        MBCallStatusBusy(4800),
        MBCallStatusHangup(4900),
        MBCallStatusDecline(5000),
        MBCallStatusStartCall(5100);

        private final int value;

        CallStatus(int value) {
            this.value = value;
        }

        /**
         * Returns null for any code outside those seven values, such as 4550.
         */
        public static CallStatus fromInt(int value) {
            for (CallStatus status : CallStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }
}
