package com.soldanix.zapbuddy.AppUtilities;

/**
 * Key strings for crypto.EmojiConfig. This build holds no key: the AES key and IV are null, so
 * EmojiConfig.encrypt/decrypt fail inside their try and return their failure value "" (the hidden
 * server URLs stay unknown). The Realm key is empty, so RealmSetup still gets a byte array.
 */
public class EmojiUtil {

    /** Seed of the AES key: none. */
    public static String encodeEmoji() {
        return null;
    }

    /** AES IV: none. */
    public static String decodeEmoji() {
        return null;
    }

    /** Realm encryption key: empty. */
    public static String emojiList() {
        return "";
    }
}
