// Stand-in for WebRTC (org.webrtc): no media engine on this host, a camera capturer, which the enumerators never make (no camera); not the real library.
package org.webrtc;

public interface CameraVideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {

        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void initialize(SurfaceTextureHelper surfaceTextureHelper, android.content.Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    boolean isScreencast();

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void dispose();
}
