package com.soldanix.zapbuddy.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Low-level AES-256-CBC encryption utility.
 *
 * Algorithm: AES-256 in CBC mode with PKCS5 padding
 * Key       : First 32 bytes of the UTF-8 encoded key string (zero-padded)
 * IV        : First 16 bytes of the UTF-8 encoded IV string (zero-padded)
 * Output    : Base64 (DEFAULT) encoded ciphertext for encrypt
 *             Plain string for decrypt (input is Base64)
 */
public class Encryptor {

    private enum CipherMode {
        ENCRYPT,
        DECRYPT
    }

    Cipher cipher;
    byte[] key = new byte[32]; // 256-bit AES key
    byte[] iv  = new byte[16]; // 128-bit CBC IV

    public Encryptor() throws NoSuchAlgorithmException, NoSuchPaddingException {
        this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Core encrypt/decrypt implementation.
     * Copies the UTF-8 bytes of keyValue and ivValue into fixed-size buffers
     * (truncating if longer than 32/16 bytes respectively).
     *
     * @param inValue  Message string (plain text for encrypt, Base64 for decrypt)
     * @param keyValue Encryption key string
     * @param mode     ENCRYPT or DECRYPT
     * @param ivValue  IV string
     * @return         Base64-encoded ciphertext (encrypt) or plaintext (decrypt)
     */
    private String crypt(String inValue, String keyValue, CipherMode mode, String ivValue)
            throws UnsupportedEncodingException, InvalidKeyException,
                   InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        String outValue = "";
        int keyLength = keyValue.getBytes("UTF-8").length;
        if (keyValue.getBytes("UTF-8").length > key.length) {
            keyLength = key.length;
        }

        int ivLength = ivValue.getBytes("UTF-8").length;
        if (ivValue.getBytes("UTF-8").length > iv.length) {
            ivLength = iv.length;
        }

        Arrays.fill(key, (byte) 0);
        Arrays.fill(iv, (byte) 0);
        System.arraycopy(keyValue.getBytes("UTF-8"), 0, key, 0, keyLength);
        System.arraycopy(ivValue.getBytes("UTF-8"),  0, iv,  0, ivLength);

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        if (mode.equals(CipherMode.ENCRYPT)) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            outValue = Base64.encodeToString(
                    cipher.doFinal(inValue.getBytes("UTF-8")),
                    Base64.DEFAULT);
        }

        if (mode.equals(CipherMode.DECRYPT)) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decodedBytes = Base64.decode(inValue.getBytes(), Base64.DEFAULT);
            byte[] original = cipher.doFinal(decodedBytes);
            outValue = new String(original);
        }

        return outValue;
    }

    /**
     * Returns the SHA-256 hex digest of {@code in}, truncated to at most
     * {@code backToSized} characters.
     *
     * @param in         Input string
     * @param backToSized Desired output length
     * @return           Hex digest truncated to at most backToSized characters
     */
    public static String sha256Hex(String in, int backToSized)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(in.getBytes("UTF-8"));

        byte[] messageDigest = digest.digest();
        StringBuffer hexString = new StringBuffer();

        for (byte aMessageDigest : messageDigest) {
            hexString.append(String.format("%02x", aMessageDigest));
        }

        if (backToSized > hexString.toString().length()) {
            return hexString.toString();
        }

        return hexString.toString().substring(0, backToSized);
    }

    /**
     * Encrypts {@code value} using AES-256-CBC.
     *
     * @param value    Plain text to encrypt
     * @param keyValue Encryption key
     * @param ivValue  IV string
     * @return         Base64-encoded ciphertext
     */
    public String encrypt(String value, String keyValue, String ivValue)
            throws InvalidKeyException, UnsupportedEncodingException,
                   InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return this.crypt(value, keyValue, CipherMode.ENCRYPT, ivValue);
    }

    /**
     * Decrypts a Base64-encoded AES-256-CBC ciphertext.
     *
     * @param value    Base64-encoded ciphertext
     * @param keyValue Encryption key
     * @param ivValue  IV string
     * @return         Decrypted plain text
     */
    public String decrypt(String value, String keyValue, String ivValue)
            throws InvalidKeyException, UnsupportedEncodingException,
                   InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return this.crypt(value, keyValue, CipherMode.DECRYPT, ivValue);
    }
}
