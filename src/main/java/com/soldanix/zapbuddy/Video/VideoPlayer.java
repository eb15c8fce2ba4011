package com.soldanix.zapbuddy.Video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

/**
 * A video view for stories and shared media, on Android's VideoView. The screen stays on while a
 * video plays in the window that was handed in.
 */
public class VideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private Window window;
    private Uri source;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                keepScreenOn(false);
            }
        });
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    /**
     * Loads a local video; it starts at once when autoplay is set. Without hideControls the user
     * gets play, pause and seek controls.
     */
    public void setVideoSource(Uri uri, boolean autoplay, boolean hideControls) throws IOException {
        if (uri == null || ("file".equals(uri.getScheme()) && !new File(uri.getPath()).exists())) {
            throw new IOException("No video at " + uri);
        }
        source = uri;
        if (!hideControls) {
            MediaController controller = new MediaController(getContext());
            controller.setAnchorView(this);
            videoView.setMediaController(controller);
        } else {
            videoView.setMediaController(null);
        }
        videoView.setVideoURI(uri);
        if (autoplay) {
            resume();
        } else {
            keepScreenOn(false);
        }
    }

    public void load(Uri uri, boolean autoplay, boolean hideControls) throws IOException {
        setVideoSource(uri, autoplay, hideControls);
    }

    public void pause() {
        if (source != null) {
            videoView.pause();
        }
        keepScreenOn(false);
    }

    public void resume() {
        if (source != null) {
            videoView.start();
            keepScreenOn(true);
        }
    }

    /** Stops and forgets the video; harmless when nothing is loaded. */
    public void cleanup() {
        if (source != null) {
            videoView.stopPlayback();
            videoView.setMediaController(null);
            source = null;
        }
        keepScreenOn(false);
    }

    public void release() {
        cleanup();
        window = null;
    }

    private void keepScreenOn(boolean on) {
        if (window == null) {
            return;
        }
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
