package com.soldanix.zapbuddy.protocol;

/**
 * PrivacySettings: Defines the privacy visibility levels.
 *
 * Values:
 *  - MTSEveryone     : Visible to everyone
 *  - MTSContactsOnly : Visible only to contacts
 *  - MTSNobody       : Hidden from all users
 */
public class PrivacySettings {

    public enum PrivacyLevel {
        MTSEveryone(0),
        MTSContactsOnly(1),
        MTSNobody(2);

        private final int value;

        PrivacyLevel(int value) {
            this.value = value;
        }

        public static PrivacyLevel fromInt(int value) {
            for (PrivacyLevel level : PrivacyLevel.values()) {
                if (level.getValue() == value) {
                    return level;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }
}
