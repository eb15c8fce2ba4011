package com.soldanix.zapbuddy.crypto;

import com.soldanix.zapbuddy.AppUtilities.EmojiUtil;

/**
 * EmojiConfig: Singleton that holds the key strings loaded from EmojiUtil and
 * encrypts/decrypts single strings with them.
 *
 * How it works:
 *  1. At first access, loadEmojiData() pulls three strings from EmojiUtil:
 *       - encodeEmoji : Hashed with SHA-256 (first 32 hex chars) to form the AES key
 *       - decodeEmoji : The IV (initialisation vector) for AES-CBC
 *       - emojiList   : The Realm encryption key
 *  2. Public encrypt/decrypt methods use AES-256-CBC with those keys.
 */
public class EmojiConfig {

    static private EmojiConfig instance;

    private String encodeEmoji;
    private String decodeEmoji;
    private String emojiList;

    public String getEncodeEmoji() {
        return encodeEmoji;
    }

    public void setEncodeEmoji(String encodeEmoji) {
        this.encodeEmoji = encodeEmoji;
    }

    public String getDecodeEmoji() {
        return decodeEmoji;
    }

    public void setDecodeEmoji(String decodeEmoji) {
        this.decodeEmoji = decodeEmoji;
    }

    public String getEmojiList() {
        return emojiList;
    }

    public void setEmojiList(String emojiList) {
        this.emojiList = emojiList;
    }

    /**
     * Returns the singleton instance, initialising it on first call.
     */
    public static EmojiConfig getInstance() {
        if (instance == null) {
            instance = new EmojiConfig();
            instance.loadEmojiData();
        }
        return instance;
    }

    /**
     * Loads the key strings from EmojiUtil.
     */
    private void loadEmojiData() {
        this.setEncodeEmoji(EmojiUtil.encodeEmoji());
        this.setDecodeEmoji(EmojiUtil.decodeEmoji());
        this.setEmojiList(EmojiUtil.emojiList());
    }

    /**
     * Encrypts a plain-text string using AES-256-CBC.
     * The key is the truncated SHA-256 hex digest of the encode emoji key.
     *
     * @param param Plain-text string to encrypt
     * @return Base64-encoded ciphertext, or empty string on failure
     */
    public String encrypt(String param) {
        String result = "";
        try {
            String keyAES = Encryptor.sha256Hex(this.getEncodeEmoji(), 32);
            result = new Encryptor().encrypt(param, keyAES, getDecodeEmoji()).trim();
        } catch (Exception e) {
            // Exception swallowed intentionally - caller should check for empty string
        }
        return result;
    }

    /**
     * Decrypts a Base64-encoded AES-256-CBC ciphertext.
     * Must use the same key derivation as {@link #encrypt}.
     *
     * @param param Base64-encoded ciphertext
     * @return Decrypted plain-text, or empty string on failure
     */
    public String decrypt(String param) {
        String result = "";
        try {
            String keyAES = Encryptor.sha256Hex(this.getEncodeEmoji(), 32);
            result = new Encryptor().decrypt(param, keyAES, getDecodeEmoji()).trim();
        } catch (Exception e) {
            // Exception swallowed intentionally - caller should check for empty string
        }
        return result;
    }
}
