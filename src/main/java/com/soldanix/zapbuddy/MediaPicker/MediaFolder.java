package com.soldanix.zapbuddy.MediaPicker;

/**
 * A gallery folder (MediaStore bucket) holding images or videos.
 */
public class MediaFolder {

    private final String bucketId;
    private final String title;

    public MediaFolder(String bucketId, String title) {
        this.bucketId = bucketId;
        this.title = title;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getTitle() {
        return title;
    }
}
