package com.soldanix.zapbuddy.MediaPicker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's images and videos from MediaStore, newest first.
 */
class GalleryQuery {

    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    private static final String TYPE_SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)";

    private static String[] typeArgs(String... more) {
        String[] args = new String[2 + more.length];
        args[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        args[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        System.arraycopy(more, 0, args, 2, more.length);
        return args;
    }

    /** One entry per bucket, in the order of each bucket's newest item. */
    static List<MediaFolder> folders(Context context) {
        LinkedHashMap<String, MediaFolder> folders = new LinkedHashMap<>();
        String[] projection = {MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(FILES, projection, TYPE_SELECTION, typeArgs(),
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(0);
                if (bucketId != null && !folders.containsKey(bucketId)) {
                    folders.put(bucketId, new MediaFolder(bucketId, cursor.getString(1)));
                }
            }
        }
        return new ArrayList<>(folders.values());
    }

    /** The images and videos of one bucket, with their display names. */
    static List<Media> items(Context context, String bucketId, List<String> names) {
        List<Media> items = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(FILES, projection,
                TYPE_SELECTION + " AND " + MediaStore.MediaColumns.BUCKET_ID + "=?", typeArgs(bucketId),
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Uri base = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                items.add(new Media(ContentUris.withAppendedId(base, cursor.getLong(0))));
                names.add(cursor.getString(2));
            }
        }
        return items;
    }
}
