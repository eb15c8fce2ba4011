/*
 * Helpers for media the app picks or stores: MIME lookup for a uri, MIME category tests, the byte
 * size and playback duration of content, and splitting extensions off file names. getMimeType asks
 * the content resolver first, falls back to the extension table, and passes either result through
 * normalizeMimeType. The duration helpers return an empty string on any failure rather than
 * throwing.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {

    private static final String logTag = "z";

    public static String getMimeType(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String type = context.getContentResolver().getType(uri);
        if(type == null) {
            // When the resolver has no type, the extension is taken from the uri string and looked
            // up in lowercase.
            final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return normalizeMimeType(type);
    }

    public static String normalizeMimeType(String type) {
        if (type == null) return null;
        switch (type) {
            case "image/jpg":
                // image/jpg becomes image/jpeg only when the platform map knows image/jpeg.
                // Otherwise the input comes back unchanged, as does every other type.
                if(MimeTypeMap.getSingleton().hasMimeType("image/jpeg")) return "image/jpeg";
        }
        return type;
    }


    public static boolean isVideoMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.trim().startsWith("video/");
    }

    public static boolean isGifMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.trim().equals("image/gif");
    }

    public static boolean isImageMime(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isPlainTextMime(String mimeType) {
        return mimeType != null && mimeType.startsWith("text/plain");
    }

    public static boolean isVideoContentType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * The size is found by reading the whole stream and counting bytes, so the cost grows with
     * content length. A null stream from openInputStream becomes an IOException.
     */
    public static long getUriSize(Context c, Uri uri) throws IOException {
        InputStream in = c.getContentResolver().openInputStream(uri);
        long size = 0;
        byte[] buff = new byte[4096];
        int    n;

        if (in == null) throw new IOException("Couldn't obtain input stream.");

        while ((n = in.read(buff)) != -1) size += n;

        in.close();
        return size;
    }

    public static String getVideoDurationMs(String path) {
        String duration = "";
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            // extractMetadata yields null or non-numeric text when the duration is unknown.
            // parseLong then throws, and the empty string is returned.
            long durationMS = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            duration = String.valueOf(durationMS);
        }catch (Exception e) {
            Log.w(logTag,"invalid media duration");
        } finally {
            // release runs whether or not reading succeeded, and any failure of its own is
            // ignored.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }

        return duration;
    }

    /** The same for a content or file uri, such as a picked video. */
    public static String getVideoDurationMs(Context context, Uri uri) {
        String duration = "";
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, uri);
            duration = String.valueOf(Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception e) {
            Log.w(logTag, "invalid media duration");
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
        return duration;
    }

    public static String getFileExtension(String fileName) {

        if (TextUtils.isEmpty(fileName)) return "";

        // split drops trailing empty parts, so "name." gives one part and no extension, while
        // "a.tar.gz" gives gz.
        if(fileName.split("\\.").length < 2) return "";
        String extension = fileName.split("\\.")[fileName.split("\\.").length - 1];

        // Extensions longer than three characters are rejected, e.g. "photo.jpeg" returns "".
        if (extension.length() > 3) return "";


        return extension;

    }

    public static String getFileNameWithoutExtension(String fileName) {

        if (TextUtils.isEmpty(fileName)) return "";

        try {
            // With no dot, lastIndexOf gives -1 and substring throws, which maps to "". "a.tar.gz"
            // gives "a.tar".
            return fileName.substring(0, fileName.lastIndexOf('.'));
        }catch (Exception e) {
            return "";
        }

    }

    public static String getFileExtensionWithDot(String fileName) {

        if (TextUtils.isEmpty(fileName)) return "";

        try {
            // Keeps the dot, e.g. "clip.mp4" gives ".mp4". With no dot the thrown exception maps
            // to "".
            return fileName.substring(fileName.lastIndexOf('.'));
        }catch (Exception e) {
            return "";
        }

    }

    public static String getExtensionFromPath(String oldPath) {
        if (TextUtils.isEmpty(oldPath)) return "";

        // Building a file uri lets the platform's url parser take the extension from the encoded
        // path string.
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(oldPath)).toString());
    }
}
