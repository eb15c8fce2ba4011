/*
 * Shows one media item in either a zoomable image view or a video player, hiding whichever one is
 * not in use. The video player sits behind a lazy stub, so it is only created the first time a
 * video is shown. The image path, pauseVideo and release all check isInflated first, so they never
 * create the player just to hide, pause or free it. Callers call showMedia for each item,
 * pauseVideo when it leaves view, and release to free both views.
 */
package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.FrameLayout;

import com.soldanix.zapbuddy.AppUtilities.GlideRequestManager;
import com.soldanix.zapbuddy.AppUtilities.ZoomingImageView;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Video.VideoPlayer;
import com.soldanix.zapbuddy.model.MediaFile;
import com.soldanix.zapbuddy.util.LazyViewStub;

import java.io.IOException;

public class MediaView extends FrameLayout {
    private ZoomingImageView imageView;
    private LazyViewStub<VideoPlayer> videoPlayerHolder;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.media_view, this);

        imageView = findViewById(R.id.image);
        videoPlayerHolder = new LazyViewStub<>(findViewById(R.id.video_player_stub));
    }

    public void showMedia(GlideRequestManager imageLoader, Window window, Uri uri, MediaFile.MediaType2 mediaType, boolean play) throws IOException {
        // Images and GIFs share the image view.
        if (mediaType == MediaFile.MediaType2.MediaTypeImage || mediaType == MediaFile.MediaType2.MediaTypeGif) {
            imageView.setVisibility(VISIBLE);
            if (videoPlayerHolder.isInflated()) {
                videoPlayerHolder.get().setVisibility(GONE);
            }
            // The last argument is true for still images and false for GIFs.
            imageView.loadImage(imageLoader, uri, mediaType == MediaFile.MediaType2.MediaTypeImage);
        } else if (mediaType == MediaFile.MediaType2.MediaTypeVideo) {
            imageView.setVisibility(GONE);
            // The first get() inflates the stub, so the player exists only once a video has been
            // shown.
            videoPlayerHolder.get().setVisibility(VISIBLE);
            videoPlayerHolder.get().setWindow(window);

            videoPlayerHolder.get().load(uri, play, false);
        } else {
            // Any type other than image, GIF or video throws here, and neither view's visibility
            // is changed.
            throw new IOException("Unsupported media type: " + mediaType);
        }
    }

    public void pauseVideo() {
        if (videoPlayerHolder.isInflated()) {
            videoPlayerHolder.get().pause();
        }
    }

    public void release() {
        imageView.reset();
        if (videoPlayerHolder.isInflated()) {
            videoPlayerHolder.get().release();
        }
    }
}
