package com.soldanix.zapbuddy.AppUtilities;

/**
 * An image could not be read or decoded.
 */
public class ImageException extends Exception {

    public ImageException(String message) {
        super(message);
    }

    public ImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
