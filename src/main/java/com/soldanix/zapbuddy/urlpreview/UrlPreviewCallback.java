package com.soldanix.zapbuddy.urlpreview;

/**
 * Results of UrlPreviewLoader, delivered on the main thread.
 */
public interface UrlPreviewCallback {
    void onPreviewLoaded(UrlPreviewData previewData, boolean isCancelled);

    void onPreviewCancelled();
}
