package com.soldanix.zapbuddy.bluetooth;

import android.Manifest;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.model.MediaFile;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Per-chat media lives under the app's internal files dir as Media/<kind>/<chatId>. Only
 * saveToGallery writes to shared Pictures storage.
 */
public class MediaStorage {

    private static final String TAG = "n";

    /**
     * Creates the folder when it is absent, so even a read-only caller leaves an empty folder
     * behind. A failed mkdirs is not reported.
     */
    public static File getImageDir(String chatId) {

        String imgDirPath = MyApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "Media" + File.separator + "Images";
        File dir = childOf(new File(imgDirPath), chatId);
        if (!dir.exists()) { dir.mkdirs(); }

        return dir;
    }

    public static File getLocationDir(String chatId) {

        String locDirPath = MyApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "Media" + File.separator + "Locations";
        File dir = childOf(new File(locDirPath), chatId);
        if (!dir.exists()) { dir.mkdirs(); }
        return dir;
    }

    public static File getVideoDir(String chatId) {

        String vidDirPath = MyApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "Media" + File.separator + "Videos";
        File dir = childOf(new File(vidDirPath), chatId);
        if (!dir.exists()) { dir.mkdirs(); }
        return dir;
    }

    public static File getVoiceMemoDir(String chatId) {

        String voiceDirPath = MyApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "Media" + File.separator + "Voice Memos";
        File dir = childOf(new File(voiceDirPath), chatId);
        if (!dir.exists()) { dir.mkdirs(); }
        return dir;
    }

    /**
     * Rejects any child that resolves outside base once "..", "." and symlinks are resolved. A
     * canonicalization IOException is also turned into IllegalArgumentException.
     */
    private static File childOf(File base, String child) {
        File file = new File(base, child);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator suffix blocks sibling prefixes. With base /files/Media/Images, "../x"
            // gives /files/Media/x and "../Images2/x" gives /files/Media/Images2/x, and both are
            // refused.
            if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Invalid path: " + child);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid path: " + child, e);
        }
        return file;
    }

    public static String getCacheDirPath() {
        File in = MyApplication.getContext().getCacheDir();
        return in.getAbsolutePath();
    }

    public static File saveToCacheFile(byte[] data) {

        File file = null;
        try {
            // createTempFile adds its own random part to the millis prefix, so two calls in the
            // same millisecond still get distinct files.
            file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", MyApplication.getContext().getCacheDir());
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                bos.write(data);
                bos.flush();
                bos.close();
            }
        }
        catch (IOException e) { e.printStackTrace(); return null; }
        return file;
    }

    public static String saveMedia(byte[] data, String name, String chatId, ProtocolCodes.MessageType messageType, boolean isVideo) {

        String ext = "";
        File mediaDirPath = null;

        switch (messageType) {
            case MBMessageTypeImage:
                mediaDirPath = getImageDir(chatId);
                ext = ".jpg";
                break;
            case MBMessageTypeVideo:
                mediaDirPath = getVideoDir(chatId);
                ext = ".mp4";
                break;
            case MBMessageTypeAudio:
                mediaDirPath = getVoiceMemoDir(chatId);
                ext = ".m4a";
                break;
            case MBMessageTypeLocation:
                mediaDirPath = getLocationDir(chatId);
                ext = ".jpg";
                break;
            default:
                break;
        }

        if (!mediaDirPath.exists()) {
            mediaDirPath.mkdirs();
            // hack: to hide media from gallery
            File nomediaFile = new File(mediaDirPath, ".nomedia");
            if (!nomediaFile.exists()) { try { nomediaFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); } }
        }
        // A name that escapes the chat folder throws IllegalArgumentException here. The
        // IOException handler below does not catch it.
        File file = childOf(mediaDirPath, name + ext);
        try {

            // On a name clash the old file is deleted and the data goes to name + current millis +
            // ext, e.g. "abc" becomes "abc<millis>.jpg".
            if (file.exists()) {
                file.delete();
                file = childOf(mediaDirPath, name + System.currentTimeMillis() + ext);
                file.createNewFile();
            } else {
                file.createNewFile();
            }

            if (file.exists()) {
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                    bos.write(data);
                    bos.flush();
                    bos.close();
                }
            }
        } catch (IOException e) { e.printStackTrace(); }
        // An IOException is only printed. The path is still returned, so the file there may be
        // missing or partly written.
        return file.getAbsolutePath();
    }

    public static String saveToGallery(byte[] data, String name, ProtocolCodes.MessageType messageType) {

        // Without both storage permissions nothing is written and "" is returned.
        if (!PermissionHelper.hasPermissions(MyApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) { return ""; }

        File mediaDirPath = getPicturesDir(MyApplication.getContext().getString(R.string.app_name));
        if (!mediaDirPath.exists()) { mediaDirPath.mkdirs(); }

        String ext = "";
        if (messageType == ProtocolCodes.MessageType.MBMessageTypeImage) {
            ext = ".jpg";
        } else if (messageType == ProtocolCodes.MessageType.MBMessageTypeVideo){
            ext = ".mp4";
        }

        // Types other than image and video get no extension.
        File file = childOf(mediaDirPath, name + ext);
        // An existing file is left as is. Its path is returned without writing or scanning.
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                        bos.write(data);
                        bos.flush();
                        bos.close();
                    }
                    // Scanning makes the new file visible to the media index. The callback only
                    // logs.
                    MediaScannerConnection.scanFile(MyApplication.getContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(TAG, "scanned : " + path);
                        }
                    });
                }
            } catch (IOException e) { e.printStackTrace(); file.delete(); return ""; }
        }
        return file.getAbsolutePath();
    }

    /**
     * A missing file has length 0, so the FileNotFoundException path returns an empty array.
     */
    public static byte[] readFileBytes(String path) {
        byte[] bytes = new byte[]{};
        try {
            File file = new File(path);
            bytes = new byte[(int) file.length()];
            try (InputStream is = new FileInputStream(file)) {
                is.read(bytes);
                is.close();
            }
        } catch (FileNotFoundException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); bytes = new byte[]{}; }
        return bytes;
    }

    // Environment.DIRECTORY_PICTURES will be parent
    private static File getPicturesDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }

    // ********************************************************************************
    // Media Reset
    // ********************************************************************************
    public static void clearMediaFor(String chatId) {
        // These getters recreate the folders, so the exists checks below pass unless mkdirs
        // failed. Only the image, video and voice folders are cleared here.
        File toDelImgDirPath = getImageDir(chatId);
        File toDelVidDirPath = getVideoDir(chatId);
        File toDelVoiceDirPath = getVoiceMemoDir(chatId);
        if (toDelImgDirPath.exists()) {
            deleteRecursively(toDelImgDirPath);
            // Scanning the deleted path lets the media index drop entries that pointed into it.
            scanFile(toDelImgDirPath);
        }
        if (toDelVidDirPath.exists()) {
            deleteRecursively(toDelVidDirPath);
            scanFile(toDelVidDirPath);
        }
        if (toDelVoiceDirPath.exists()) {
            deleteRecursively(toDelVoiceDirPath);
            scanFile(toDelVoiceDirPath);
        }
    }

    private static void scanFile(File fileToDelete) {
        MediaScannerConnection.scanFile(MyApplication.getContext(), new String[]{fileToDelete.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d(TAG, "scanned : " + path);
            }
        });
    }

    private static void deleteRecursively(File fileOrDirectory) {
        // Children go first because File.delete does not remove a non-empty directory. Failed
        // deletes are ignored.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * A path that does not exist is a no-op.
     */
    public static void deleteFile(String path){
        File file = new File(path);
        try {
            if (file.exists()){
                file.delete();
            }

        }catch (Exception e){
            Log.w("n", "ignore exception");
        }
    }

    // ********************************************************************************
    // Media listing
    // ********************************************************************************

    public static ArrayList<MediaFile> listOwnMedia(String appGuardId) {
        return listMedia(appGuardId, true);
    }

    public static ArrayList<MediaFile> listOtherMedia(String contactId) {
        return listMedia(contactId, false);
    }

    /**
     * isOwn decides which side chatId fills. The other side is "". Only images then videos are
     * listed, skipping subfolders, each in listFiles order.
     */
    public static ArrayList<MediaFile> listMedia(String chatId, boolean isOwn) {

        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        File imgDir = MediaStorage.getImageDir(chatId);
        File vidDir = MediaStorage.getVideoDir(chatId);

        File[] imgFiles = imgDir.listFiles();
        File[] vidFiles = vidDir.listFiles();

        String senderId = isOwn ? "" : chatId;
        String receiverId = isOwn ? chatId : "";

        for (File imgFile : imgFiles) {
            if (!imgFile.isDirectory()) {
                mediaFiles.add(new MediaFile(imgFile.getPath(), MediaFile.MediaType2.MediaTypeImage, senderId, receiverId, isOwn));
            }
        }
        for (File vidFile : vidFiles) {
            if (!vidFile.isDirectory()) {
                mediaFiles.add(new MediaFile(vidFile.getPath(), MediaFile.MediaType2.MediaTypeVideo, senderId, receiverId, isOwn));
            }
        }
        return  mediaFiles;
    }
}
