package com.soldanix.zapbuddy.AppUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.protocol.MessageTypes;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mediaFileNamesCarryTypeTagTimeAndRandomSuffix() {
        assertTrue(MediaFiles.fileNameForMediaType(MessageTypes.MessageType.MTSMT2).matches("IMG-\\d{13}-ZB[A-Za-z0-9]{3}"));
        assertTrue(MediaFiles.fileNameForMediaType(MessageTypes.MessageType.MTSMT24).startsWith("AUD-"));
        assertTrue(MediaFiles.fileNameForStickerType(MessageTypes.StoryType.MTSST4).matches("GIF-\\d{13}-ZB[A-Za-z0-9]{3}"));
    }

    @Test
    public void md5IsFullLengthHexComparedWithoutCase() throws Exception {
        File empty = folder.newFile("empty");
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MediaFiles.md5Hex(empty));
        File abc = folder.newFile("abc");
        try (FileOutputStream out = new FileOutputStream(abc)) {
            out.write("abc".getBytes("UTF-8"));
        }
        assertTrue(MediaFiles.verifyMd5("900150983CD24FB0D6963F7D28E17F72", abc));
        assertFalse(MediaFiles.verifyMd5("d41d8cd98f00b204e9800998ecf8427e", abc));
        assertFalse(MediaFiles.verifyMd5("", abc));
        assertFalse(MediaFiles.verifyMd5("900150983cd24fb0d6963f7d28e17f72", new File(folder.getRoot(), "missing")));
    }

    @Test
    public void fileNamePartsFollowTheLastDot() {
        assertEquals("gz", MediaUtils.getFileExtension("backup.tar.gz"));
        assertEquals("", MediaUtils.getFileExtension("photo.jpeg"));
        assertEquals("", MediaUtils.getFileExtension("README"));
        assertEquals("backup.tar", MediaUtils.getFileNameWithoutExtension("backup.tar.gz"));
        assertEquals("", MediaUtils.getFileNameWithoutExtension("README"));
        assertEquals(".jpeg", MediaUtils.getFileExtensionWithDot("photo.jpeg"));
        assertEquals("", MediaUtils.getFileExtensionWithDot("README"));
    }

    @Test
    public void clearingAChatRemovesItsSharedLocations() throws Exception {
        File snapshot = new File(com.soldanix.zapbuddy.sync.MediaFiles.getLocationsDir("+15550001111"), "map.png");
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            out.write(1);
        }
        com.soldanix.zapbuddy.sync.MediaFiles.deleteMediaFiles("+15550001111");
        File filesDir = MyApplication.getContext().getFilesDir();
        assertFalse(new File(filesDir, "Media/Locations/+15550001111").exists());
    }
}
