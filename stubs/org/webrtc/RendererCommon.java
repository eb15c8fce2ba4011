// Stand-in for WebRTC (org.webrtc): no media engine on this host, the renderers' callback type; not the real library.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
    }
}
