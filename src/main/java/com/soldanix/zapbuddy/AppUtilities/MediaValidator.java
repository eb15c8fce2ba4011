/*
 * Base for media checks whose limits subclasses supply through the abstract getters; create
 * returns the default subclass. Each check reads content size or duration through MediaUtils and
 * compares it to a limit. Any exception, including overflow while parsing the size, is logged and
 * turned into false, so false does not tell a file that is too large from one that cannot be read.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class MediaValidator {

    private static final String logTag = "y";

    public int getDefaultMaxFileSize(Context c){
        // Both the default and the current max file size return the document byte limit.
        return getMaxDocumentBytes(c);
    }

    public int getMaxFileSize(Context c){
        return getMaxDocumentBytes(c);
    }

    public abstract int getMaxImageWidth(Context c);
    public abstract int getMaxImageHeight(Context c);

    public abstract int getMaxImageBytes(Context c);
    public abstract int getMaxDocumentBytes(Context c);
    public abstract int getMaxAudioBytes(Context c);
    public abstract int getMaxVideoBytes(Context c);
    public abstract int getMaxStickerBytes(Context c);

    public boolean isUnderImageLimit(Context c, Uri uri){
        try {
            long val = MediaUtils.getUriSize(c,uri);
            // val/1024 * 1024 rounds the size down to whole kilobytes, e.g. 5000 bytes becomes
            // 4096. Integer.parseInt throws for sizes above Integer.MAX_VALUE, and the catch
            // reports that as false.
            return Integer.parseInt(String.valueOf(val/1024 * 1024)) <= getMaxImageBytes(c);
        } catch (Exception e) {
            Log.w(logTag, "ignore exception");
            return false;
        }
    }

    public boolean isUnderVideoLimit(Context c, Uri uri){
        try {
            long val = MediaUtils.getUriSize(c,uri);
            return Integer.parseInt(String.valueOf(val/1024 * 1024)) <= getMaxVideoBytes(c);
        } catch (Exception e) {
            Log.w(logTag, "ignore exception");
            return false;
        }
    }

    public boolean isUnderAudioLimit(Context c, Uri uri){
        try {
            long val = MediaUtils.getUriSize(c,uri);
            return Integer.parseInt(String.valueOf(val/1024 * 1024)) <= getMaxAudioBytes(c);
        } catch (Exception e) {
            Log.w(logTag, "ignore exception");
            return false;
        }
    }

    public boolean isUnderDocumentLimit(Context c, Uri uri){
        try {
            long val = MediaUtils.getUriSize(c,uri);
            // Long.parseLong lets sizes beyond the int range be compared instead of failing.
            return Long.parseLong(String.valueOf(val/1024 * 1024)) <= getMaxDocumentBytes(c);
        } catch (Exception e) {
            Log.w(logTag, "ignore exception");
            return false;
        }
    }

    public boolean isShortAudioClip(Context c, Uri uri) {
        try {
            long val = Long.parseLong(MediaUtils.getVideoDurationMs(c, uri));
            long toSeconds = TimeUnit.MILLISECONDS.toSeconds(val);
            // Passes only for durations of 1 to 29 whole seconds; 800 ms truncates to 0 and fails.
            // The size is tested against the document limit.
            return toSeconds > 0 && toSeconds < 30 && isUnderDocumentLimit(c,uri);
        } catch (Exception e) {
            Log.w(logTag, "ignore exception");
            return false;
        }
    }

    public boolean isValidSticker(Context c, Uri uri) {
        try {
            long val = MediaUtils.getUriSize(c,uri);
            // A sticker must pass both the sticker byte limit and the width and height limits. The
            // size test runs first, so dimensions are decoded only for files small enough.
            return Integer.parseInt(String.valueOf(val/1024 * 1024))
                    <= getMaxStickerBytes(c)
                    && hasValidImageDimensions(c,uri);
        } catch (Exception e) {
            Log.w(logTag, "ignore exception");
            return false;
        }
    }

    public static MediaValidator create(){
        return new DefaultMediaValidator();
    }


    /**
     * Always false.
     */
    public static boolean isLimitBypassed(){
        return false;
    }

    public boolean isWithinAudioLimit(Context c, Uri uri){
           return isUnderAudioLimit(c,uri);
    }

    private boolean hasValidImageDimensions(Context c, Uri uri) throws IOException {
        try {
            // Both sides must be positive and within their max. A decode failure is rethrown as
            // IOException, which isValidSticker catches and reports as false.
            Pair<Integer, Integer> d = ImageUtils.getImageDimensions(c.getContentResolver().openInputStream(uri));
            return d.first > 0 && d.first <= getMaxImageWidth(c)
                    && d.second > 0 && d.second <= getMaxImageHeight(c);
        } catch (ImageDecodeException e) {
            throw new IOException(e);
        }
    }
}
