package com.soldanix.zapbuddy.protocol;

/**
 * The numeric codes of the wire protocol, as used by the sync side of the app. Each enum gives a
 * code's value (getValue) and the constant for a received value (fromInt).
 */
public class MessageTypes {

    /** Status codes of chat, group, account and socket statuses (the values of ProtocolCodes.MessageStatus). */
    public enum ListType {
        MTS0(0),
        MTS100(100),
        MTS205(205),
        MTS250(250),
        MTS600(600),
        MTS700(700),
        MTS750(750),
        MTS800(800),
        MTS810(810),
        MTS900(900),
        MTS1200(1200),
        MTS1300(1300),
        MTS1400(1400),
        MTS1500(1500),
        MTS2100(2100),
        MTS2200(2200),
        MTS2700(2700),
        MTS2800(2800),
        MTS2900(2900),
        MTS3000(3000),
        MTS3200(3200),
        MTS3300(3300),
        MTS3400(3400),
        MTS3600(3600),
        MTS3700(3700),
        MTS3800(3800),
        MTS3900(3900),
        MTS4000(4000),
        MTS4100(4100),
        MTS4400(4400);

        private final int value;

        ListType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or null. */
        public static ListType fromInt(int value) {
            for (ListType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Message types: 1-20 as ProtocolCodes.MessageType; 21 GIF, 22-26 the newer kinds. */
    public enum MessageType {
        MTSMT1(1),
        MTSMT2(2),
        MTSMT3(3),
        MTSMT4(4),
        MTSMT5(5),
        MTSMT6(6),
        MTSMT7(7),
        MTSMT8(8),
        MTSMT9(9),
        MTSMT10(10),
        MTSMT11(11),
        MTSMT12(12),
        MTSMT13(13),
        MTSMT14(14),
        MTSMT15(15),
        MTSMT16(16),
        MTSMT17(17),
        MTSMT18(18),
        MTSMT19(19),
        MTSMT20(20),
        MTSMT21(21),
        MTSMT22(22),
        MTSMT23(23),
        MTSMT24(24),
        MTSMT25(25),
        MTSMT26(26);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or null. */
        public static MessageType fromInt(int value) {
            for (MessageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Story types. */
    public enum StoryType {
        MTSST1(1),
        MTSST2(2),
        MTSST3(3),
        MTSST4(4);

        private final int value;

        StoryType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or null. */
        public static StoryType fromInt(int value) {
            for (StoryType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Story status codes. */
    public enum StatusType {
        MTS6000(6000),
        MTS6100(6100),
        MTS6200(6200),
        MTS6300(6300),
        MTS6400(6400),
        MTS6500(6500);

        private final int value;

        StatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or null. */
        public static StatusType fromInt(int value) {
            for (StatusType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Profile update types (the values of ProtocolCodes.UpdateType). */
    public enum UpdateType {
        MTSUT1(1),
        MTSUT2(2),
        MTSUT3(3),
        MTSUT4(4),
        MTSUT6(6),
        MTSUT7(7),
        MTSUT8(8),
        MTSUT9(9),
        MTSUT10(10),
        MTSUT11(11),
        MTSUT12(12),
        MTSUT13(13),
        MTSUT14(14);

        private final int value;

        UpdateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this value, or null. */
        public static UpdateType fromInt(int value) {
            for (UpdateType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
