/*
 * Receives text, a pair of strings or raw bytes, plus onDone.
 */
package com.soldanix.zapbuddy.callbacks;

public interface ServerCallback {
    void onText(String text);

    void onPair(String first, String second);

    void onBytes(byte[] data);

    void onDone();
}
