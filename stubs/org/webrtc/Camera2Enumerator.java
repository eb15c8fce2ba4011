// Stand-in for WebRTC (org.webrtc): no media engine on this host, a camera list that is empty; Camera2 is not supported; not the real library.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {

    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
