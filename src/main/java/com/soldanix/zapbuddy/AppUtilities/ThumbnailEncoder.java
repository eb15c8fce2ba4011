package com.soldanix.zapbuddy.AppUtilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Turns images into Base64 JPEG strings. Every method returns an empty string when an exception
 * reaches its catch, so callers must treat "" as "no image" rather than as valid data.
 */
public class ThumbnailEncoder {
    private static String logTag = "r";

    /**
     * Produces a 50x50 thumbnail. ThumbnailUtils.extractThumbnail scales and center-crops, so
     * non-square photos lose their edges instead of being stretched.
     */
    public static String encodeSmallThumbnailFromPath(String photoPath) {
        try {
            // thumbnail size
            int nh = 50;
            int nw = 50;

            // create bitmap of original image
            Bitmap image = BitmapFactory.decodeFile(photoPath);

            // create bitmap of scaled image
            Bitmap scaled = ThumbnailUtils.extractThumbnail(image, nw, nh);

            // compress bitmap into byte array output stream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail. A 50x50 image stays small even so.
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            // create byte array from byte array output stream
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // create encoded string from byte array
            String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

            return encoded;
        } catch (Exception e) {
            Log.w(logTag, "invalid path");
            // A failed decode ends here, so a bad path gives "" instead of an exception.
            return "";
        }

    }

    /**
     * Same as encodeSmallThumbnailFromPath, but starts from a bitmap the caller already holds. The
     * caller's bitmap is only read, not replaced.
     */
    public static String encodeSmallThumbnail(Bitmap selectedImage) {
        try {
            // create the small thumbnail of the given bitmap
            // thumbnail size
            int nh = 50;
            int nw = 50;

            // original image
            Bitmap image = selectedImage;

            // create bitmap of scaled image
            Bitmap scaled = ThumbnailUtils.extractThumbnail(image, nw, nh);

            // compress bitmap into byte array output stream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            // create byte array from byte array output stream
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // create encoded string from byte array
            String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

            return encoded;
        } catch (Exception e) {
            Log.w(logTag, "invalid bitmap");
            return "";
        }
    }

    /**
     * Same steps as the small variant, but crops to 100x100.
     */
    public static String encodeLargeThumbnailFromPath(String photoPath) {
        try {
            // thumbnail size
            int nh = 100;
            int nw = 100;

            // create bitmap of original image
            Bitmap image = BitmapFactory.decodeFile(photoPath);

            // create bitmap of scaled image
            Bitmap scaled = ThumbnailUtils.extractThumbnail(image, nw, nh);

            // compress bitmap into byte array output stream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            // create byte array from byte array output stream
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // create encoded string from byte array
            String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

            return encoded;
        } catch (Exception e) {
            Log.w(logTag, "invalid path");
            return "";
        }
    }

    /**
     * Encodes the bitmap at its own size with no scaling, so the output grows with the image's
     * pixel count.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            // create byte array from byte array output stream
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // create encoded string from byte array
            String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            return encoded;
        } catch (Exception e) {
            Log.w(logTag, "invalid path");
            return "";
        }
    }


    /**
     * Decodes the whole file at full resolution before compressing, so memory and output size
     * follow the source image.
     */
    public static String encodeFullImageFromPath(String photoPath) {
        try {

            // create bitmap of original image
            Bitmap image = BitmapFactory.decodeFile(photoPath);

            // compress bitmap into byte array output stream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            // create byte array from byte array output stream
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // create encoded string from byte array
            String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);

            return encoded;
        } catch (Exception e) {
            Log.w(logTag, "invalid path");
            return "";
        }
    }
}
