package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;

/**
 * The limits MediaValidator.create() applies to attachments and stories.
 */
public class DefaultMediaValidator extends MediaValidator {

    private static final int KB = 1024;
    private static final int MB = 1024 * KB;

    @Override
    public int getMaxImageWidth(Context c) {
        return 4096;
    }

    @Override
    public int getMaxImageHeight(Context c) {
        return 4096;
    }

    @Override
    public int getMaxImageBytes(Context c) {
        return 6 * MB;
    }

    @Override
    public int getMaxDocumentBytes(Context c) {
        return 100 * MB;
    }

    @Override
    public int getMaxAudioBytes(Context c) {
        return 16 * MB;
    }

    @Override
    public int getMaxVideoBytes(Context c) {
        return 16 * MB;
    }

    @Override
    public int getMaxStickerBytes(Context c) {
        return 100 * KB;
    }
}
