package com.soldanix.zapbuddy.AppUtilities;

import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Reads only the image header and returns width and height. The stream is closed afterwards.
     * Data that is not an image, or a null stream, throws ImageDecodeException.
     */
    public static Pair<Integer, Integer> getImageDimensions(InputStream inputStream) throws ImageDecodeException {
        if (inputStream == null) throw new ImageDecodeException("No image stream.");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // The bounds are already read.
            }
        }

        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new ImageDecodeException("Not a decodable image.");
        }
        return new Pair<>(options.outWidth, options.outHeight);
    }

    public static byte[] toByteArray(android.graphics.Bitmap bitmap) {
        return ImageDecoder.toByteArray(bitmap);
    }

    /** Decodes a picked picture scaled and compressed to the validator's image limits (JPEG quality 80). */
    public static ImageDecoder.DecodedImage decode(android.content.Context context, android.net.Uri uri, MediaValidator validator) throws ImageDecodeException {
        return ImageDecoder.decode(context, uri, new ImageOptions(validator.getMaxImageWidth(context),
                validator.getMaxImageHeight(context), 80, validator.getMaxImageBytes(context)));
    }
}
