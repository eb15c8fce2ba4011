package com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.interfaces;

import android.net.Uri;

/**
 * Told by K4LVideoTrimmer how a trim ends: the new file with the kept span in milliseconds, or a
 * cancel.
 */
public interface TrimListener {

    void onTrimCancelled();

    void prepareVideoBytes(Uri uri, long start, long end);

    /** deleteSource is true when uri is a copy the trimmer wrote, which the receiver may delete. */
    void onTrimFinished(Uri uri, boolean deleteSource, long start, long end);
}
