// Stand-in for WebRTC (org.webrtc): no media engine on this host, a local stream that sends nothing; not the real library.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {

    public final List<VideoTrack> videoTracks = new ArrayList<>();

    MediaStream() {
    }

    public boolean addTrack(AudioTrack track) {
        return true;
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }
}
