// Stand-in for WebRTC (org.webrtc.voiceengine): no audio engine on this host, so the OpenSL ES choice has no effect; not the real library.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private WebRtcAudioManager() {
    }

    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    }
}
