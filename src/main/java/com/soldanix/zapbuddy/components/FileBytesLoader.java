package com.soldanix.zapbuddy.components;

import android.content.Context;
import android.net.Uri;

import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.ImageOptions;
import com.soldanix.zapbuddy.AppUtilities.MediaValidator;
import com.soldanix.zapbuddy.AppUtilities.ThreadPools;

import java.util.concurrent.ExecutionException;

/**
 * Reads a picked image off the main thread, scaled and compressed to the validator's image limits
 * (JPEG quality 80). A decode error ends the result with onFailure.
 */
public class FileBytesLoader {

    public static AsyncResult<byte[]> load(final Context context, final Uri uri, final MediaValidator validator) {
        final SettableAsyncResult<byte[]> result = new SettableAsyncResult<>();
        ThreadPools.boundedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageOptions options = new ImageOptions(validator.getMaxImageWidth(context),
                            validator.getMaxImageHeight(context), 80, validator.getMaxImageBytes(context));
                    result.set(ImageDecoder.decode(context, uri, options).getBytes());
                } catch (Exception e) {
                    result.fail(new ExecutionException(e));
                }
            }
        });
        return result;
    }
}
