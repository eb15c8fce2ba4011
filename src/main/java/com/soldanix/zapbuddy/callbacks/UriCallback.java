/*
 * Receives a single Uri through its one method, onUri.
 */
package com.soldanix.zapbuddy.callbacks;

import android.net.Uri;

public interface UriCallback {
    void onUri(Uri uri);
}
