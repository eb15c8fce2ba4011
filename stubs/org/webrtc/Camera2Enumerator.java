// Stand-in for WebRTC (org.webrtc): no media engine on this host, a camera list that is empty; Camera2 is not supported; not the real library.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator implements CameraEnumerator {

    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    @Override
    public String[] getDeviceNames() {
        return new String[0];
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return false;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return false;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return null;
    }
}
