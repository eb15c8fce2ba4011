// Stand-in for WebRTC (org.webrtc): no media engine on this host, a camera list that is empty; not the real library.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator(boolean captureToTexture) {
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
