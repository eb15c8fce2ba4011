package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.net.Uri;

import com.soldanix.zapbuddy.protocol.MessageTypes;

/**
 * The picked-file helpers under the name the attachment sender uses; MediaFiles does the work.
 */
public class FileUtils {

    public static String getDisplayName(Context context, Uri uri) {
        return MediaFiles.getDisplayName(context, uri);
    }

    public static long getContentSize(Context context, Uri uri) {
        return MediaFiles.getContentSize(context, uri);
    }

    public static String fileNameForMediaType(MessageTypes.MessageType messageType) {
        return MediaFiles.fileNameForMediaType(messageType);
    }
}
