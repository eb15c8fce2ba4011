package com.soldanix.zapbuddy.listeners;

import android.net.Uri;

/**
 * Receives an edited media item (a trimmed video): its uri, the caption typed with it, and whether
 * the source file is to be deleted after sending.
 */
public interface UriCallback {
    void onUriSelected(Uri uri, String caption, boolean deleteSource);
}
