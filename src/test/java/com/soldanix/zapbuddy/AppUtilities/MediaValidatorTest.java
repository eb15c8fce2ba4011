package com.soldanix.zapbuddy.AppUtilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaValidatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Limits of 4096 bytes for every kind, and 20x20 pixels for stickers. */
    private final MediaValidator validator = new MediaValidator() {
        @Override public int getMaxImageWidth(Context c) { return 20; }
        @Override public int getMaxImageHeight(Context c) { return 20; }
        @Override public int getMaxImageBytes(Context c) { return 4096; }
        @Override public int getMaxDocumentBytes(Context c) { return 4096; }
        @Override public int getMaxAudioBytes(Context c) { return 4096; }
        @Override public int getMaxVideoBytes(Context c) { return 4096; }
        @Override public int getMaxStickerBytes(Context c) { return 4096; }
    };

    private Uri file(String name, int size) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return Uri.fromFile(file);
    }

    private Uri png(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void sizeIsRoundedDownToWholeKilobytesBeforeTheLimit() throws Exception {
        // 5000 bytes count as 4096 and pass; 5200 bytes count as 5120 and are refused.
        Uri under = file("under.bin", 5000);
        Uri over = file("over.bin", 5200);
        Uri missing = Uri.fromFile(new File(folder.getRoot(), "missing.bin"));
        assertTrue(validator.isUnderImageLimit(context, under));
        assertTrue(validator.isUnderVideoLimit(context, under));
        assertTrue(validator.isWithinAudioLimit(context, under));
        assertTrue(validator.isUnderDocumentLimit(context, under));
        assertFalse(validator.isUnderImageLimit(context, over));
        assertFalse(validator.isUnderVideoLimit(context, over));
        assertFalse(validator.isUnderAudioLimit(context, over));
        assertFalse(validator.isUnderDocumentLimit(context, over));
        assertFalse(validator.isUnderImageLimit(context, missing));
    }

    @Test
    public void stickerNeedsSmallBytesAndAnImageWithinTheDimensions() throws Exception {
        assertTrue(validator.isValidSticker(context, png("ok.png", 20, 10)));
        assertFalse(validator.isValidSticker(context, png("wide.png", 21, 10)));
        assertFalse(validator.isValidSticker(context, png("tall.png", 10, 21)));
        assertFalse(validator.isValidSticker(context, file("text.png", 100)));
        assertFalse(validator.isValidSticker(context, file("big.png", 9000)));
    }

    @Test
    public void shortClipPickedAsContentUriPasses() {
        // A gallery pick: a content uri whose path is no file. 5 s and 1000 bytes are within the limits.
        Uri clip = Uri.parse("content://media/external/video/media/7");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        shadowOf(context.getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(new byte[1000]));
        assertTrue(validator.isShortAudioClip(context, clip));
    }
}
