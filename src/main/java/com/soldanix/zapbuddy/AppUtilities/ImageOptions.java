package com.soldanix.zapbuddy.AppUtilities;

/**
 * How ImageDecoder prepares a picture for upload: the largest width and height in pixels, the
 * JPEG quality, and the most bytes the result may take (the quality is lowered to fit).
 */
public class ImageOptions {

    private final int maxWidth;
    private final int maxHeight;
    private final int quality;
    private final int maxBytes;

    /** Profile and group pictures: at most 1280 x 1280 pixels, JPEG quality 80, 1 MB. */
    public ImageOptions() {
        this(1280, 1280, 80, 1024 * 1024);
    }

    public ImageOptions(int maxWidth, int maxHeight, int quality, int maxBytes) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.quality = quality;
        this.maxBytes = maxBytes;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getQuality() {
        return quality;
    }

    public int getMaxBytes() {
        return maxBytes;
    }
}
