package com.soldanix.zapbuddy.protocol;

/**
 * The choices of the chat settings, stored by sync/AppSettings as their int values. The first
 * constant of each (value 0) is also what an unset preference reads as.
 */
public class ChatSettings {

    /** Who sees the user's stories: all contacts, all but an exclude list, or only a chosen list. */
    public enum AudienceType {
        MTSContacts(0),
        MTSContactsExcept(1),
        MTSShareWith(2);

        private final int value;

        AudienceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this stored value, or null. */
        public static AudienceType fromInt(int value) {
            for (AudienceType option : values()) {
                if (option.value == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /** Chat text size. */
    public enum FontSize {
        MTSFontMedium(0),
        MTSFontSmall(1),
        MTSFontLarge(2);

        private final int value;

        FontSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this stored value, or null. */
        public static FontSize fromInt(int value) {
            for (FontSize option : values()) {
                if (option.value == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /** App theme. */
    public enum Theme {
        Dark(0),
        Light(1);

        private final int value;

        Theme(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this stored value, or null. */
        public static Theme fromInt(int value) {
            for (Theme option : values()) {
                if (option.value == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /** Where the chat wallpaper comes from. */
    public enum WallpaperOption {
        MTSDefault(0),
        MTSGallery(1),
        MTSSolidColours(2),
        MTSZapBuddyWallpapers(3),
        MTSNoWallpaper(4);

        private final int value;

        WallpaperOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The constant with this stored value, or null. */
        public static WallpaperOption fromInt(int value) {
            for (WallpaperOption option : values()) {
                if (option.value == value) {
                    return option;
                }
            }
            return null;
        }
    }
}
