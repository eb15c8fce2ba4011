package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture from a content or file uri and turns it into JPEG bytes within the limits of
 * an ImageOptions (scaled down to fit, quality lowered to fit the byte limit).
 */
public class ImageDecoder {

    /** The JPEG bytes of a decoded picture. */
    public static class DecodedImage {
        private final byte[] bytes;

        DecodedImage(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public byte[] toBytes() {
            return getBytes();
        }

        public byte[] toByteArray() {
            return getBytes();
        }
    }

    public static DecodedImage decode(Context context, Uri uri, ImageOptions options) throws ImageDecodeException {
        if (uri == null) {
            throw new ImageDecodeException("No image");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        readBitmap(context, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new ImageDecodeException("Not an image: " + uri);
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        while (bounds.outWidth / (decodeOptions.inSampleSize * 2) >= options.getMaxWidth()
                || bounds.outHeight / (decodeOptions.inSampleSize * 2) >= options.getMaxHeight()) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap bitmap = readBitmap(context, uri, decodeOptions);
        if (bitmap == null) {
            throw new ImageDecodeException("Could not decode " + uri);
        }
        bitmap = scaleToFit(bitmap, options.getMaxWidth(), options.getMaxHeight());

        int quality = options.getQuality();
        byte[] bytes = compress(bitmap, quality);
        while (bytes.length > options.getMaxBytes() && quality > 10) {
            quality -= 10;
            bytes = compress(bitmap, quality);
        }
        return new DecodedImage(bytes);
    }

    private static Bitmap readBitmap(Context context, Uri uri, BitmapFactory.Options options) throws ImageDecodeException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new ImageDecodeException("Cannot open " + uri);
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            throw new ImageDecodeException("Cannot read " + uri + ": " + e.getMessage());
        }
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap as full-quality JPEG bytes. */
    public static byte[] toByteArray(Bitmap bitmap) {
        return compress(bitmap, 100);
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
