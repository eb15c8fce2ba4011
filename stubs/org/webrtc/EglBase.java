// Stand-in for WebRTC (org.webrtc): no media engine on this host, the GL context that renderers and codecs share; not the real library.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    Context getEglBaseContext();
}
