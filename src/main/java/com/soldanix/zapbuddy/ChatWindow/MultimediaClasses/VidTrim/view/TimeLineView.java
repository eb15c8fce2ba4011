/*
 * Draws a horizontal strip of square video thumbnails sized to the view's width. After setVideo
 * has stored a URI, each width change in onSizeChanged starts extractFrames on a background
 * executor. extractFrames samples evenly spaced frames with MediaMetadataRetriever, scales them to
 * frameHeight squares and passes them to showFrames. showFrames swaps the whole frames array on
 * the UI thread and invalidates, and onDraw lays the bitmaps out from left to right. setVideo does
 * not start extraction on its own, so the URI has to be set before the width next changes.
 */
package com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.utils.BackgroundExecutor;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.utils.UiThreadExecutor;
import com.soldanix.zapbuddy.R;

import java.io.IOException;

public class TimeLineView extends View {

    private Uri          video;
    private int    frameHeight;

    /**
     * Thumbnails keyed by index 0..n-1. The array is null until the first extraction finishes, and
     * it is only replaced on the UI thread.
     */
    private LongSparseArray<Bitmap> frames = null;

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFrameHeight();
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadFrameHeight() {
        // This one dimension sets both the view's content height and each thumbnail's width and
        // height.
        frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the frame height plus vertical padding. Width is only padding plus the minimum
        // width, so the parent's measure spec decides the real width.
        setMeasuredDimension(
            resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
                widthMeasureSpec, 1),
            resolveSizeAndState(getPaddingBottom() + getPaddingTop() + frameHeight,
                heightMeasureSpec, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A change in height alone keeps the existing frames, because the thumbnail count depends
        // only on width.
        if (w != oldw) {
            extractFrames(w);
        }
    }

    private void extractFrames(int width) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    final LongSparseArray<Bitmap> frameList = new LongSparseArray<>();
                    mediaMetadataRetriever.setDataSource(TimeLineView.this.getContext(), video);

                    // duration is given in milliseconds, frame times are in microseconds
                    long videoLengthInUs = 1000L *
                        Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                    // Gives one square thumbnail per frameHeight of width, rounded up. For
                    // example, width 1080 and frameHeight 150 give ceil(7.2) = 8 thumbnails, and
                    // the last one runs partly past the edge. A width of 0 gives 0 thumbnails, and
                    // the division below then throws into the outer catch.
                    int totalThumbsCount = (int) Math.ceil(width / (float) frameHeight);
                    int frameWidth = frameHeight;
                    int frameHeight = TimeLineView.this.frameHeight;

                    // Spacing between sample times. A 10000 ms video is 10,000,000 us, and
                    // 10,000,000 / 8 = 1,250,000 us, so frames are taken at 0, 1.25 s, and so on
                    // up to 8.75 s.
                    long frameDuration = videoLengthInUs / totalThumbsCount;


                    for (int j = 0; j < totalThumbsCount; ++j) {
                        long frameIndex = j;
                        Bitmap frame = mediaMetadataRetriever
                                .getFrameAtTime(frameIndex * frameDuration, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            frame = Bitmap.createScaledBitmap(frame, frameWidth, frameHeight, false);
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        // If getFrameAtTime returned null, scaling throws and null is stored.
                        // onDraw skips that entry, so every later thumbnail moves one slot to the
                        // left.
                        frameList.put(frameIndex, frame);
                    }

                    showFrames(frameList);
                } catch(Throwable t) {
                    // Any failure here, such as an unset video or a missing duration, is logged.
                    // showFrames is never reached, so the previous frames stay on screen.
                    t.printStackTrace();
                } finally {
                    try { mediaMetadataRetriever.release(); } catch (IOException | RuntimeException ignored) { }
                }
            }
        });
    }

    private void showFrames(final LongSparseArray<Bitmap> frameList) {
        final LongSparseArray<Bitmap> localFrame = frameList;
        UiThreadExecutor.runTask("", new Runnable() {
           @Override
           public void run() {
               TimeLineView.this.frames = localFrame;
               invalidate();
           }
        }, 0L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frames != null) {
            canvas.save();
            int x = 0;
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, x, 0, null);
                    x += bitmap.getWidth();
                }
            }
        }
    }

    public void setVideo(Uri data) {
        video = data;
    }
}
