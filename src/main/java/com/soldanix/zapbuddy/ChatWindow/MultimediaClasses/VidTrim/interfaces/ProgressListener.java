package com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.interfaces;

/**
 * Told by K4LVideoTrimmer while it writes the trimmed file; hideProgress carries the error text
 * when the trim failed, or null.
 */
public interface ProgressListener {

    void showProgress();

    void hideProgress(String s);
}
