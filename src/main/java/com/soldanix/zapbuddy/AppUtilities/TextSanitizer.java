package com.soldanix.zapbuddy.AppUtilities;

/**
 * Typed text (bodies, link previews, file names) into the encoded form Message stores and decodes
 * on reading; the same job as DialogUtils.encodeText.
 */
public class TextSanitizer {

    public static String sanitize(String text) {
        return DialogUtils.encodeText(text);
    }
}
