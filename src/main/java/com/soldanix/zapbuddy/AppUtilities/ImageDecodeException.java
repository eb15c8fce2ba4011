package com.soldanix.zapbuddy.AppUtilities;

/**
 * Thrown when image data cannot be decoded.
 */
public class ImageDecodeException extends Exception {

    public ImageDecodeException(String message) {
        super(message);
    }
}
