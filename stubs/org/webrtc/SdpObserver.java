// Stand-in for WebRTC (org.webrtc): no media engine on this host, the callbacks of offer, answer and description calls; not the real library.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
