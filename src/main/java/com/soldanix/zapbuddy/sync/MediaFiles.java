/*
 * Keeps the app's media on disk: it builds per-category folders under the app's private files
 * directory, and shared folders under the external storage root named after the app_name string,
 * then saves, reads and deletes byte content there. The private getters create their folder on
 * demand, while the external ones only build the path and leave creation to the save methods. Each
 * save method picks a folder and extension from a MessageType or StoryType, rejects names whose
 * canonical path leaves that folder, and adds -1, -2, ... suffixes instead of overwriting. Files
 * written to shared storage are handed to the media scanner, and deleted ones are removed from
 * MediaStore. Every method that touches shared storage, except saveWallpaper and
 * saveStatusToDevice, first checks storage permission.
 */
package com.soldanix.zapbuddy.sync;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.MessageTypes.MessageType;
import com.soldanix.zapbuddy.protocol.MessageTypes.StoryType;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaFiles {

    /**
     * Log tag for the warnings and the scan-completion debug lines written below.
     */
    private static final String logTag = "o";

    /**
     * Resolves <filesDir>/Thumbnails/<type>, so type "abc" gives .../files/Thumbnails/abc. The
     * mkdirs result is ignored, so if creation fails the returned File may not exist.
     */
    public static File getThumbnailsDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Thumbnails" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Same create-on-demand pattern under Media/Documents; the type string is the last path
     * segment, so each category (deleteMediaFiles passes a message value) gets its own folder.
     */
    public static File getDocumentsDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + "Documents" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Media/Audio/<type>; like the other getters in this group, it calls mkdirs only when the
     * folder is missing.
     */
    public static File getAudioDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + "Audio" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Media/Gifs/<type>, the folder that saveMedia uses for MTSMT21.
     */
    public static File getGifsDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + "Gifs" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Media/Images/<type>, the folder that saveMedia uses for MTSMT2.
     */
    public static File getImagesDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + "Images" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Media/AR/<type>, the folder that saveMedia uses for MTSMT26.
     */
    public static File getArDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + "AR" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Media/Locations/<type>, the folder that saveMedia uses for MTSMT5; deleteMediaFiles also
     * clears it.
     */
    public static File getLocationsDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + "Locations" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Media/Videos/<type>, the folder that saveMedia uses for MTSMT3.
     */
    public static File getVideosDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + "Videos" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Media/"Voice Memos"/<type>; the segment contains a space, so callers must use the File
     * object and not split the path on spaces.
     */
    public static File getVoiceMemosDir(String type)
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + "Voice Memos" + File.separator + type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * A single folder with no type subfolder; the leading dot makes it a hidden directory name.
     */
    public static File getStatusesDir()
    {
        String appDataDir = MyApplication.getContext().getFilesDir().getAbsolutePath();
        final File dir = new File(appDataDir + File.separator + "Media" + File.separator + ".Statuses");
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Returns the cache path without creating anything.
     */
    public static String getCacheDirPath()
    {
        return MyApplication.getContext().getCacheDir().getAbsolutePath();
    }

    /**
     * The prefix is the current time in ms, and createTempFile adds its own random part between
     * prefix and suffix, so two calls in the same millisecond still get distinct names. Returns
     * null on any IOException, so callers must null-check.
     */
    public static File saveTempFile(byte[] bytes, String extension)
    {
        File saveFile = null;
        try
        {
            saveFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), extension, MyApplication.getContext().getCacheDir());
            saveFile.deleteOnExit();

            // The stream is closed in finally so the descriptor is released even when write
            // throws; that exception then reaches the catch below and yields null.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            try
            {
                bos.write(bytes);
                bos.flush();
            }
            finally
            {
                bos.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        return saveFile;
    }

    /**
     * Temp file with a .gif suffix in the cache directory.
     */
    public static File saveTempGif(byte[] bytes)
    {
        return saveTempFile(bytes, ".gif");
    }

    /**
     * Temp file with a .jpg suffix in the cache directory.
     */
    public static File saveTempJpeg(byte[] bytes)
    {
        return saveTempFile(bytes, ".jpg");
    }

    /**
     * Writes bytes to <Thumbnails>/<type>/<fileName>.jpg and returns the absolute path, or "" when
     * the name escapes the folder or an IOException occurs.
     */
    public static String saveThumbnail(byte[] bytes, String fileName, String type)
    {
        final File dir = getThumbnailsDir(type);
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            final File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists())
            {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        File f = new File(dir, fileName + ".jpg");
        // Canonical containment check: a fileName such as "../x" resolves outside dir, so nothing
        // is written and "" is returned.
        if (!isInsideDir(dir, f))
        {
            return "";
        }
        try
        {
            // An existing thumbnail is deleted and the new one gets the current ms appended, so
            // "pic" becomes "pic<millis>.jpg" and the returned path differs from the old one.
            if (f.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
                f = new File(dir, fileName + System.currentTimeMillis() + ".jpg");
                //noinspection ResultOfMethodCallIgnored
                f.createNewFile();

            } else
            {
                //noinspection ResultOfMethodCallIgnored
                f.createNewFile();
            }

            // Bytes are written only when the file exists after the create attempt.
            if (f.exists())
            {
                final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                try
                {
                    bos.write(bytes);
                    bos.flush();
                }
                finally
                {
                    bos.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }

        return f.getAbsolutePath();
    }

    /**
     * Stores a wallpaper in the external wallpapers folder under a name made from the current ms
     * plus .jpg, and returns its absolute path or "" on IOException. Storage permission is not
     * checked here.
     */
    public static String saveWallpaper(byte[] bytes)
    {
        final File dir = getExternalWallpapersDir();
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            final File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists())
            {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A time-based name normally differs on each call; on a same-ms collision the old file is
        // deleted first and then overwritten.
        final File f = new File(dir, System.currentTimeMillis() + ".jpg");
        try
        {
            if (f.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }

            //noinspection ResultOfMethodCallIgnored
            f.createNewFile();

            if (f.exists())
            {
                final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                try
                {
                    bos.write(bytes);
                    bos.flush();
                }
                finally
                {
                    bos.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }

        return f.getAbsolutePath();
    }

    /**
     * Picks the private folder and extension from the message type, for example MTSMT3 with "clip"
     * and category "c1" goes to .../Media/Videos/c1/clip.mp4. MTSMT24 and MTSMT25 keep fileName
     * unchanged, so the caller's name must already carry its extension.
     */
    public static String saveMedia(byte[] bytes, String fileName, String category, MessageType type)
    {
        File dir = null;
        switch (type)
        {
            case MTSMT2:
                dir = getImagesDir(category);
                fileName += ".jpg";
                break;
            case MTSMT3:
                dir = getVideosDir(category);
                fileName += ".mp4";
                break;
            case MTSMT4:
                dir = getVoiceMemosDir(category);
                fileName += ".m4a";
                break;
            case MTSMT5:
                dir = getLocationsDir(category);
                fileName += ".jpg";
                break;
            case MTSMT21:
                dir = getGifsDir(category);
                fileName += ".gif";
                break;
            case MTSMT24:
                dir = getAudioDir(category);
                break;
            case MTSMT25:
                dir = getDocumentsDir(category);
                break;
            case MTSMT26:
                dir = getArDir(category);
                fileName += ".jpg";
                break;
            default:
                break;
        }

        // Types not handled by the switch leave dir null and produce "" without writing.
        if(dir==null)
        {
            return "";
        }

        // ensureNoMediaDir only acts when the folder is missing.
        ensureNoMediaDir(dir);

        File f = new File(dir, fileName);
        try
        {
            // First check, on the caller's name before any suffix is added.
            if (!isInsideDir(dir, f))
            {
                return "";
            }

            // Collision loop: if "clip.mp4" exists it tries "clip-1.mp4", then "clip-2.mp4", and
            // so on until a name is free; the split into name and extension comes from MediaUtils.
            if (f.exists())
            {
                String extension = MediaUtils.getFileExtensionWithDot(fileName);
                String name = MediaUtils.getFileNameWithoutExtension(fileName);
                int index = 0;
                // Try name-1, name-2, ... until a free file name is found
                while (f.exists())
                {
                    index++;
                    f = new File(dir, name + "-" + index + extension);
                }
            }

            // Checked again because the candidate is rebuilt from the parts that MediaUtils
            // returns.
            if (!isInsideDir(dir, f))
            {
                return "";
            }

            // createNewFile creates the file only if it is still absent; when it returns false
            // nothing is written, but the path is still returned.
            if (f.createNewFile())
            {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                try
                {
                    bos.write(bytes);
                    bos.flush();
                }
                finally
                {
                    bos.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }

        return f.getAbsolutePath();
    }

    /**
     * Same flow as saveMedia but always in the private .Statuses folder, with the extension chosen
     * by story type: MTSST2 .jpg, MTSST3 .mp4, MTSST4 .gif. Other types keep fileName as given.
     */
    public static String saveStatus(byte[] bytes, String fileName, StoryType type)
    {
        File dir = getStatusesDir();

        switch (type)
        {
            case MTSST2:
                fileName += ".jpg";
                break;
            case MTSST3:
                fileName += ".mp4";
                break;
            case MTSST4:
                fileName += ".gif";
                break;
        }

        File f = new File(dir, fileName);
        try
        {
            if (!isInsideDir(dir, f))
            {
                return "";
            }

            if (f.exists())
            {
                String extension = MediaUtils.getFileExtensionWithDot(fileName);
                String name = MediaUtils.getFileNameWithoutExtension(fileName);
                int index = 0;
                // Same -1, -2 suffix search as in saveMedia, so an existing status is never
                // overwritten.
                while (f.exists())
                {
                    index++;
                    f = new File(dir, name + "-" + index + extension);
                }
            }

            if (!isInsideDir(dir, f))
            {
                return "";
            }

            if (f.createNewFile())
            {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                try
                {
                    bos.write(bytes);
                    bos.flush();
                }
                finally
                {
                    bos.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }

        return f.getAbsolutePath();
    }

    /**
     * Saves a status to the external .Statuses folder through writeFile, which returns only the
     * file name; the folder path is prepended here. When writeFile fails it returns "", so the
     * result is then the folder path followed by a separator.
     */
    public static String saveStatusToDevice(byte[] bytes, String fileName, StoryType type)
    {
        File dir = getExternalStatusesDir();

        switch (type)
        {
            case MTSST2:
                fileName += ".jpg";
                break;
            case MTSST3:
                fileName += ".mp4";
                break;
            case MTSST4:
                fileName += ".gif";
                break;
        }

        if (!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        ensureNoMediaDir(dir);

        // mkdirs can throw a runtime SecurityException; it is logged and writeFile still runs.
        try
        {
            if (!dir.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
        }
        catch (Exception e)
        {
            Log.w(logTag, e);
        }

        return getExternalStatusesDir().getAbsolutePath() + File.separator + writeFile(bytes, dir, fileName);
    }

    /**
     * Checks permission and null bytes before choosing a folder, then returns the bare file name
     * from writeFile (such as "clip-1.mp4"), not a full path, or "" on any failure. Types other
     * than the six handled here leave dir null and give "".
     */
    public static String saveMediaToExternal(byte[] bytes, String fileName, MessageType type)
    {
        File dir = null;
        if (!hasStoragePermission())
        {
            return "";
        }

        if(bytes==null)
        {
            return "";
        }

        if (type == MessageType.MTSMT2)
        {
            dir = getExternalImagesDir();
            fileName += ".jpg";
        }
        else if (type == MessageType.MTSMT3)
        {
            dir = getExternalVideosDir();
            fileName += ".mp4";
        }
        else if (type == MessageType.MTSMT4)
        {
            dir = getExternalVoiceMemosDir();
            fileName += ".m4a";
        }
        else if (type == MessageType.MTSMT21)
        {
            dir = getExternalGifsDir();
            fileName = fileName + ".gif";
        }
        else if (type == MessageType.MTSMT24)
        {
            dir = getExternalAudioDir();
            // Audio and documents keep the caller's name, extension included, and get the .nomedia
            // step when their folder is new.
            ensureNoMediaDir(dir);
        }
        else if (type == MessageType.MTSMT25)
        {
            dir = getExternalDocumentsDir();
            ensureNoMediaDir(dir);
        }

        if(dir==null)
        {
            return "";
        }

        if (!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        return writeFile(bytes, dir, fileName);
    }

    /**
     * Shared write routine for external storage: containment check, -N suffix search, create,
     * write, then a media scan. Returns only f.getName(), which deleteExternal* methods expect to
     * receive back.
     */
    private static String writeFile(byte[] bytes, File dir, String fileName)
    {
        File f = new File(dir, fileName);
        try
        {
            if (!isInsideDir(dir, f))
            {
                return "";
            }

            if (f.exists())
            {
                String extension = MediaUtils.getFileExtensionWithDot(fileName);
                String name = MediaUtils.getFileNameWithoutExtension(fileName);
                int index = 0;
                while (f.exists())
                {
                    index++;
                    f = new File(dir, name + "-" + index + extension);
                }
            }

            if (!isInsideDir(dir, f))
            {
                return "";
            }

            if (f.createNewFile())
            {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                try
                {
                    bos.write(bytes);
                    bos.flush();
                }
                finally
                {
                    bos.close();
                }

                // The scan runs only after a new file was created and written. Passing null MIME
                // types lets the scanner infer the type from the extension; the callback only logs
                // the scanned path.
                MediaScannerConnection.scanFile(MyApplication.getContext(), new String[] { f.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            @Override
                            public void onScanCompleted(String path, Uri uri)
                            {
                                Log.d(logTag, "scanned : " + path);
                            }
                        });
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }

        return f.getName();
    }

    /**
     * Sizes the buffer from File.length() and fills it with a single read. A missing file has
     * length 0, so opening it throws FileNotFoundException and the zero-length array is returned.
     * Any other IOException also returns an empty array.
     */
    public static byte[] readFileBytes(String filePath)
    {
        byte [] byteArray = new byte[0];
        try
        {
            byteArray = new byte[(int) new File(filePath).length()];
            FileInputStream fis = new FileInputStream(new File(filePath));
            try
            {
                //noinspection ResultOfMethodCallIgnored
                fis.read(byteArray);
            }
            finally
            {
                fis.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            byteArray = new byte[0];
        }

        return byteArray;
    }

    /**
     * Opens the URI through the ContentResolver and reads it fully; read errors propagate to the
     * caller, while errors from close are ignored.
     */
    public static byte[] readUriBytes(Context context, Uri uri) throws IOException
    {

        InputStream iStream =   context.getContentResolver().openInputStream(uri);
        try {
            return readStream(iStream);
        } finally {
            try {
                iStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, so a 2500-byte stream is copied as 1024 +
     * 1024 + 452 bytes. The input stream is not closed here; readUriBytes closes it.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        try {
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        } finally {
            try {
                byteBuffer.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * <external root>/<app_name>/Media/ZapBuddy Images/. None of the external getters create the
     * folder; the save methods call mkdirs themselves.
     */
    private static File getExternalImagesDir()
    {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getString(R.string.app_name) + File.separator + "Media" + File.separator + "ZapBuddy Images" + File.separator);
    }

    /**
     * Public, unlike most external getters; it follows the same path pattern.
     */
    public static File getExternalVideosDir()
    {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getString(R.string.app_name) + File.separator + "Media" + File.separator + "ZapBuddy Videos" + File.separator);
    }

    private static File getExternalVoiceMemosDir()
    {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getString(R.string.app_name) + File.separator + "Media" + File.separator + "ZapBuddy Voice Memos" + File.separator);
    }

    private static File getExternalAudioDir()
    {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getString(R.string.app_name) + File.separator + "Media" + File.separator + "ZapBuddy Audio" + File.separator);
    }

    private static File getExternalGifsDir()
    {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getString(R.string.app_name) + File.separator + "Media" + File.separator + "ZapBuddy Animated Gifs" + File.separator);
    }

    private static File getExternalDocumentsDir()
    {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getString(R.string.app_name) + File.separator + "Media" + File.separator + "ZapBuddy Documents" + File.separator);
    }

    private static File getExternalWallpapersDir()
    {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getString(R.string.app_name) + File.separator + "Media" + File.separator + "ZapBuddy Wallpapers" + File.separator);
    }

    /**
     * Public; saveStatusToDevice uses it both as the write target and as the prefix of the path it
     * returns.
     */
    public static File getExternalStatusesDir()
    {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.getContext().getString(R.string.app_name) + File.separator + "Media" + File.separator + ".Statuses" + File.separator);
    }

    /**
     * getCanonicalPath resolves ".." and symlinks. Appending the separator stops a sibling such as
     * /x/Images2 from matching base /x/Images, and it means dir itself does not count as inside.
     * Failure to resolve counts as outside, so callers return "".
     */
    private static boolean isInsideDir(File dir, File file)
    {
        try
        {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Accepts null. Only a folder that does not exist yet is created and given an empty .nomedia
     * marker, which tells the Android media scanner to skip it; an existing folder is left as it
     * is.
     */
    private static void ensureNoMediaDir(File dir)
    {
        if (dir==null) {
            return;
        }
        if(!dir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            final File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists())
            {
                try
                {
                    //noinspection ResultOfMethodCallIgnored
                    nomedia.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes one message's subfolder from eight private categories: AR, Images, Videos, Voice
     * Memos, Audio, Documents, Gifs and Locations. Thumbnails and Statuses are untouched. The
     * getters create missing folders, so an absent folder is first created empty and then deleted.
     */
    public static void deleteMediaFiles(String message)
    {
        File arDir = getArDir(message);
        File imageDir = getImagesDir(message);
        File videoDir = getVideosDir(message);
        File voiceMemoDir = getVoiceMemosDir(message);
        File audioDir = getAudioDir(message);
        File docDir = getDocumentsDir(message);
        File gifDir = getGifsDir(message);
        File recGifDir = getLocationsDir(message);
        if (arDir.exists())
        {
            deleteRecursively(arDir);
        }
        if (imageDir.exists())
        {
            deleteRecursively(imageDir);
        }
        if (videoDir.exists())
        {
            deleteRecursively(videoDir);
        }
        if (voiceMemoDir.exists())
        {
            deleteRecursively(voiceMemoDir);
        }
        if (audioDir.exists())
        {
            deleteRecursively(audioDir);
        }
        if (docDir.exists())
        {
            deleteRecursively(docDir);
        }
        if (gifDir.exists())
        {
            deleteRecursively(gifDir);
        }
        if (recGifDir.exists())
        {
            deleteRecursively(recGifDir);
        }
    }

    /**
     * Depth-first: children go before their parent, because File.delete fails on a non-empty
     * directory.
     */
    private static void deleteRecursively(File file)
    {
        if(file.isDirectory())
        {
            for(File curFile : file.listFiles())
            {
                deleteRecursively(curFile);
            }
        }

        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Null or empty paths are ignored. Only the file itself is deleted, with no MediaStore update,
     * and exceptions are only logged.
     */
    public static void deleteFile(String path)
    {
        if(TextUtils.isEmpty(path))
            return;

        File f = new File(path);
        try
        {
            if(f.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
        catch (Exception e)
        {
            Log.w(logTag, "ignore exception");
        }
    }

    /**
     * Treats the URI's path component as a filesystem path, so it deletes something only when that
     * path names a real file.
     */
    public static void deleteUriFile(Uri uri)
    {
        if (uri != null)
        {
            try
            {
                //noinspection ResultOfMethodCallIgnored
                new File(uri.getPath()).delete();
            }
            catch (Exception e)
            {
                Log.w(logTag, "ignore exception");
            }
        }
    }

    /**
     * Expects the bare name that saveMediaToExternal returned, resolves it in the external images
     * folder, and removes both the file and its MediaStore row. An empty name or missing
     * permission does nothing.
     */
    public static void deleteExternalImage(String imageFile)
    {
        if(TextUtils.isEmpty(imageFile))
        {
            return;
        }

        if(!hasStoragePermission())
        {
            return;
        }

        File image = new File(getExternalImagesDir(), imageFile);
        deleteAndNotify(image);
    }

    /**
     * Same as deleteExternalImage, for the external videos folder.
     */
    public static void deleteExternalVideo(String videoFile)
    {
        if(TextUtils.isEmpty(videoFile))
        {
            return;
        }

        if (!hasStoragePermission())
        {
            return;
        }

        File video = new File(getExternalVideosDir(), videoFile);
        deleteAndNotify(video);
    }

    /**
     * Same pattern, for the external voice memos folder.
     */
    public static void deleteExternalVoiceMemo(String voiceFile)
    {
        if(TextUtils.isEmpty(voiceFile))
        {
            return;
        }
        if (!hasStoragePermission())
        {
            return;
        }
        File voice = new File(getExternalVoiceMemosDir(), voiceFile);
        deleteAndNotify(voice);
    }

    /**
     * Same pattern, for the external audio folder.
     */
    public static void deleteExternalAudio(String audioFile)
    {
        if(TextUtils.isEmpty(audioFile))
        {
            return;
        }
        if (!hasStoragePermission())
        {
            return;
        }
        File audio = new File(getExternalAudioDir(), audioFile);
        deleteAndNotify(audio);
    }

    /**
     * Same pattern, for the external animated GIFs folder.
     */
    public static void deleteExternalGif(String gifFile)
    {
        if(TextUtils.isEmpty(gifFile))
        {
            return;
        }
        if (!hasStoragePermission())
        {
            return;
        }
        File gif = new File(getExternalGifsDir(), gifFile);
        deleteAndNotify(gif);
    }

    /**
     * Same pattern, for the external documents folder.
     */
    public static void deleteExternalDocument(String docFile)
    {
        if(TextUtils.isEmpty(docFile))
        {
            return;
        }
        if (!hasStoragePermission())
        {
            return;
        }
        File doc = new File(getExternalDocumentsDir(), docFile);
        deleteAndNotify(doc);
    }

    /**
     * MediaStore is updated only when the file existed and delete succeeded.
     */
    private static void deleteAndNotify(File file)
    {
        if (file.exists() &&  file.delete())
        {
            removeFromMediaStore(MyApplication.getContext().getContentResolver(), file);
        }
    }

    /**
     * Deletes MediaStore Files rows whose DATA column equals the canonical path. If none matched
     * and the absolute path differs (for example through a symlinked storage root), it retries
     * with the absolute path. When canonicalisation fails, both paths are equal and the retry is
     * skipped.
     */
    private static void removeFromMediaStore(ContentResolver resolver, File file)
    {
        String canonicalPath;
        try
        {
            canonicalPath = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] {absolutePath});
            }
        }
    }

    /**
     * Passes both the write and the read external storage permissions to PermissionHelper.
     */
    public static boolean hasStoragePermission()
    {
        return PermissionHelper.hasPermissions(MyApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
