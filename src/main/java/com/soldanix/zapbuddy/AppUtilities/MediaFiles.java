/*
 * Static helpers for media handling: building unique file names from message or sticker types,
 * reading a content Uri's display name and size, copying streams, and checking a file against an
 * MD5 digest. The methods share no state; each query closes its cursor, md5Hex closes the file it
 * opens, and verifyMd5 relies on md5Hex for the digest.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.zapbuddy.protocol.MessageTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MediaFiles {

    private static final String TAG = "l";

    /**
     * Each mapped type gets a three-letter tag and any other type gets "ZB", followed by the
     * current time and three random alphanumerics, for example IMG-<millis>-ZBq7K. No extension is
     * added.
     */
    public static String fileNameForMediaType(MessageTypes.MessageType messageType) {
        String fileName;

        switch (messageType) {
            case MTSMT2:
                fileName = "IMG";
                break;
            case MTSMT3:
                fileName = "VID";
                break;
            case MTSMT4:
                fileName = "VOI";
                break;
            case MTSMT5:
                fileName = "LOC";
                break;
            case MTSMT21:
                fileName = "GIF";
                break;
            case MTSMT24:
                fileName = "AUD";
                break;
            default:
                fileName = "ZB";
                break;
        }

        // The random part keeps two names made in the same millisecond for the same type from
        // colliding in most cases.
        String prefix = org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(3);
        fileName += "-" + System.currentTimeMillis() + "-ZB" + prefix;
        return fileName;
    }

    public static String fileNameForStickerType(MessageTypes.StoryType storyType) {
        String fileName;

        switch (storyType) {
            case MTSST2:
                fileName = "IMG";
                break;
            case MTSST3:
                fileName = "VID";
                break;
            case MTSST4:
                fileName = "GIF";
                break;
            default:
                fileName = "ZB";
                break;
        }

        String prefix = org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(3);
        fileName += "-" + System.currentTimeMillis() + "-ZB" + prefix;
        return fileName;
    }

    public static Long fileLength (File mediaFile) {
        return mediaFile.length();
    }

    /**
     * Reads the display-name column from the first row of the query. Returns an empty string when
     * the resolver gives no cursor or no rows, and getColumnIndexOrThrow throws
     * IllegalArgumentException if the column is absent.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String result = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                result = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same pattern for the size column, returning 0 when there is no row.
     */
    public static long getContentSize(Context context, Uri uri) {
        long size = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                size = cursor.getLong(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }


    /**
     * Treats the Uri's path as a local file path, so a content Uri or a missing file yields 0,
     * because File.length reports 0 for files that do not exist.
     */
    public static long getUriFileSize(Uri uri) {
        if (uri == null) {
            return 0;
        }
        if (uri.getPath() == null) {
            return 0;
        }
        try {
            File file = new File(uri.getPath());
            long uriFileSize = file.length();
            return uriFileSize;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Copies in 8 KB chunks and returns the byte count. Both streams are closed only when the copy
     * finishes, so after an IOException the caller still has to close them.
     */
    public static long copyStream(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        long totalWritten = 0;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            totalWritten += read;
        }
        inputStream.close();
        outputStream.close();
        return totalWritten;
    }

    /**
     * Returns false for an empty digest, a null file or a failed calculation; otherwise it
     * compares ignoring case, so an upper-case hex string matches.
     */
    public static boolean verifyMd5(String md5, File updateFile) {
        if (TextUtils.isEmpty(md5) || updateFile == null) {
            Log.e(TAG, "MD5 string empty or updateFile null");
            return false;
        }

        String calculatedDigest = md5Hex(updateFile);
        if (calculatedDigest == null) {
            Log.e(TAG, "calculatedDigest null");
            return false;
        }

        Log.v(TAG, "Calculated digest: " + calculatedDigest);
        Log.v(TAG, "Provided digest: " + md5);

        return calculatedDigest.equalsIgnoreCase(md5);
    }

    public static String md5Hex(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 reads the 16 digest bytes as a positive number. toString(16) drops leading
            // zeros, so a digest starting with 0x0a yields 31 hex digits, and the format below
            // pads it back to 32 with a leading 0.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);

            return String.format("%32s", output).replace(' ', '0');
        } catch (IOException e) {
            // A read failure escapes as an unchecked exception, whereas a missing file or
            // algorithm returns null.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }
}
