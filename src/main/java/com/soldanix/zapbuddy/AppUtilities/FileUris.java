/*
 * Turns a local file into a shareable Uri: a FileProvider content Uri on Lollipop and later, a
 * plain file Uri before that.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUris {
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // getUriForFile throws IllegalArgumentException unless the file lies under the paths
            // configured for this authority's provider.
            return FileProvider.getUriForFile(context, "com.soldanix.zapbuddy.fileprovider", file);
        }
        else
        {
            return Uri.fromFile(file);
        }
    }
}
