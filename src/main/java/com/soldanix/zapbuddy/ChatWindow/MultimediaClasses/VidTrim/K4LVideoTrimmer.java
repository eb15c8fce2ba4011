package com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.interfaces.ProgressListener;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.interfaces.TrimListener;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.utils.BackgroundExecutor;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.utils.UiThreadExecutor;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.view.TimeLineView;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.view.TrimHandle;
import com.soldanix.zapbuddy.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Video trimmer: plays the video above its thumbnail timeline, two handles pick the start and end
 * of the span to keep (at most the maximum duration long), and the send button writes that span to
 * a new MP4 file with MediaExtractor/MediaMuxer and hands the file to the TrimListener.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private static final String TAG = K4LVideoTrimmer.class.getSimpleName();

    private final VideoView videoView;
    private final TimeLineView timeLineView;
    private final RangeView rangeView;
    private final TextView infoText;
    private Uri source;
    private long durationMs;
    private long maxDurationMs = Long.MAX_VALUE;
    private long startMs;
    private long endMs;
    private TrimListener trimListener;
    private ProgressListener progressListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(context);
        column.addView(videoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        FrameLayout timeline = new FrameLayout(context);
        timeLineView = new TimeLineView(context, null);
        rangeView = new RangeView(context);
        timeline.addView(timeLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeline.addView(rangeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        column.addView(timeline, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoText = new TextView(context);
        column.addView(infoText);
        Button sendButton = new Button(context);
        sendButton.setId(R.id.trimmerSend);
        sendButton.setText(R.string.VideoTrimmer_send);
        sendButton.setOnClickListener(v -> trim());
        column.addView(sendButton);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The longest span that may be kept, in seconds. */
    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000L;
        setSpan(startMs, endMs);
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setVideoURI(Uri uri) {
        source = uri;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            Log.w(TAG, e);
        } finally {
            try { retriever.release(); } catch (IOException | RuntimeException ignored) { }
        }
        timeLineView.setVideo(uri);
        videoView.setVideoURI(uri);
        setSpan(0, durationMs);
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void release() {
        videoView.stopPlayback();
    }

    /** Keeps start before end, both inside the video, and the span within the maximum. */
    private void setSpan(long start, long end) {
        startMs = Math.max(0, Math.min(start, durationMs));
        endMs = Math.max(startMs, Math.min(end, durationMs));
        if (endMs - startMs > maxDurationMs) endMs = startMs + maxDurationMs;
        infoText.setText(DialogUtils.formatDuration(startMs) + " - " + DialogUtils.formatDuration(endMs)
                + " (" + DialogUtils.formatDuration(endMs - startMs) + ")");
        rangeView.invalidate();
    }

    private void trim() {
        if (source == null || endMs <= startMs) return;
        final long start = startMs;
        final long end = endMs;
        final Uri input = source;
        final Context context = getContext();
        if (progressListener != null) progressListener.showProgress();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                String name = input.getLastPathSegment() == null ? "video" : input.getLastPathSegment().replace('/', '_');
                File out = new File(dir, "trimmed_" + start + "_" + end + "_" + (name.endsWith(".mp4") ? name : name + ".mp4"));
                try {
                    writeSpan(context, input, out, start * 1000L, end * 1000L);
                    UiThreadExecutor.runTask("", () -> {
                        if (trimListener != null) trimListener.onTrimFinished(Uri.fromFile(out), true, start, end);
                    }, 0L);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, e);
                    out.delete();
                    UiThreadExecutor.runTask("", () -> {
                        if (progressListener != null) progressListener.hideProgress(e.getMessage());
                    }, 0L);
                }
            }
        });
    }

    /** Copies the audio and video samples from startUs to endUs into out, times shifted to 0. */
    static void writeSpan(Context context, Uri input, File out, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(context, input, null);
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            muxer.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                long time = extractor.getSampleTime();
                int track = tracks[extractor.getSampleTrackIndex()];
                if (time <= endUs && track >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = Math.max(0, time - startUs);
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }

    /** Draws the two handles over the timeline and moves the nearer one with the finger. */
    private class RangeView extends View {
        private final List<TrimHandle> handles;
        private final Paint shade = new Paint();
        private int dragged = -1;

        RangeView(Context context) {
            super(context);
            handles = TrimHandle.createHandles(context.getResources());
            shade.setColor(Color.argb(140, 0, 0, 0));
        }

        private float xOf(long ms) {
            int handleWidth = TrimHandle.getHandleWidth(handles);
            float track = getWidth() - 2f * handleWidth;
            return durationMs <= 0 ? 0 : handleWidth + track * ms / durationMs;
        }

        private long msOf(float x) {
            int handleWidth = TrimHandle.getHandleWidth(handles);
            float track = Math.max(1f, getWidth() - 2f * handleWidth);
            return (long) (Math.max(0f, Math.min(track, x - handleWidth)) / track * durationMs);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float left = xOf(startMs);
            float right = xOf(endMs);
            canvas.drawRect(0, 0, left, getHeight(), shade);
            canvas.drawRect(right, 0, getWidth(), getHeight(), shade);
            TrimHandle start = handles.get(0);
            TrimHandle end = handles.get(1);
            start.setPositionX(left - start.getWidth());
            end.setPositionX(right);
            canvas.drawBitmap(start.getBitmap(), start.getPositionX(), start.getPositionY(), null);
            canvas.drawBitmap(end.getBitmap(), end.getPositionX(), end.getPositionY(), null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = Math.abs(x - xOf(startMs)) <= Math.abs(x - xOf(endMs)) ? 0 : 1;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragged == 0) {
                        long start = Math.min(msOf(x), endMs);
                        setSpan(start, Math.min(endMs, start + maxDurationMs));
                    } else if (dragged == 1) {
                        long end = Math.max(msOf(x), startMs);
                        setSpan(Math.max(startMs, end - maxDurationMs), end);
                    }
                    videoView.seekTo((int) (dragged == 0 ? startMs : endMs));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragged = -1;
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
