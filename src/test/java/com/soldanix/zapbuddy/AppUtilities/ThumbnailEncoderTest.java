package com.soldanix.zapbuddy.AppUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailEncoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull("not a JPEG: " + base64, bitmap);
        return bitmap;
    }

    @Test
    public void thumbnailsAreBase64JpegsOfFixedSize() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Bitmap small = decode(ThumbnailEncoder.encodeSmallThumbnailFromPath(file.getPath()));
        assertEquals(50, small.getWidth());
        assertEquals(50, small.getHeight());
        Bitmap fromBitmap = decode(ThumbnailEncoder.encodeSmallThumbnail(photo));
        assertEquals(50, fromBitmap.getWidth());
        Bitmap large = decode(ThumbnailEncoder.encodeLargeThumbnailFromPath(file.getPath()));
        assertEquals(100, large.getWidth());
        assertEquals(100, large.getHeight());
        Bitmap full = decode(ThumbnailEncoder.encodeFullImageFromPath(file.getPath()));
        assertEquals(300, full.getWidth());
        assertEquals(200, full.getHeight());
    }

    @Test
    public void unreadableImageGivesEmptyString() {
        String missing = new File(folder.getRoot(), "missing.jpg").getPath();
        assertEquals("", ThumbnailEncoder.encodeSmallThumbnailFromPath(missing));
        assertEquals("", ThumbnailEncoder.encodeLargeThumbnailFromPath(missing));
        assertEquals("", ThumbnailEncoder.encodeFullImageFromPath(missing));
        assertEquals("", ThumbnailEncoder.encodeSmallThumbnail(null));
    }
}
