/*
 * Plays one audio file through a MediaPlayer kept in the MediaPlayerHolder singleton, and reports
 * to a PlaybackListener. The constructor calls load2. load2 releases any earlier shared player,
 * creates a new one, sets its data source, prepares it synchronously, then publishes the duration
 * and position 0. The ProgressCallback methods drive playback: onStart plays, onFinish pauses and
 * onProgress seeks in milliseconds. While playing, a single-thread scheduler polls the position
 * every second. Polling stops on completion, on release, or when another load has replaced the
 * shared player.
 */
package com.soldanix.zapbuddy.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.callbacks.ProgressCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AudioPlayer implements ProgressCallback
{
    private String path;
    private PlaybackListener listener;

    private ScheduledExecutorService progressExecutor;
    private Runnable progressTask;
    /**
     * The player this instance created; reportProgress compares it with the holder's player to
     * notice that another load has taken over the shared slot.
     */
    private MediaPlayer mediaPlayer;

    public AudioPlayer(String path, PlaybackListener listener)
    {
        this.path = path;
        this.listener = listener;

        this.load2(this.path);
    }

    private void prepareMediaPlayer()
    {
        // Releasing first clears the holder's player, so the null check below always passes and
        // each load gets a new MediaPlayer; it also stops any running position polling.
        this.releasePlayer();

        // Initialize an empty media player
        if (MediaPlayerHolder.getInstance().mMediaPlayer == null)
        {
            MediaPlayerHolder.getInstance().mMediaPlayer = new MediaPlayer();
            mediaPlayer = MediaPlayerHolder.getInstance().mMediaPlayer;
            MediaPlayerHolder.getInstance().mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // Shuts down the poller and sends position 0, so the listener's position
                    // resets when playback completes.
                    stopProgressUpdates(true);

                    logEvent("MediaPlayer playback completed");

                    if (listener != null)
                    {
                        // 3: completed
                        listener.onStateChanged2(3);
                        listener.onStart();
                    }
                }
            });

            logEvent("mMediaPlayer = new MediaPlayer()");
        }
    }

    public void load2(String path)
    {
        prepareMediaPlayer();

        Uri uri = Uri.parse(path);

        try
        {
            logEvent("load() {1. setDataSource}");

            // The data source must be set before prepare; a failure here is only logged, and
            // prepare and reportDuration still run.
            MediaPlayerHolder.getInstance().mMediaPlayer.setDataSource(MyApplication.getContext(), uri);

        } catch (Exception e)
        {
            logEvent(e.toString());
        }

        try
        {
            logEvent("load() {2. prepare}");

            // prepare() blocks until the player is ready, which lets reportDuration below read the
            // length right away.
            MediaPlayerHolder.getInstance().mMediaPlayer.prepare();

        } catch (Exception e)
        {
            logEvent(e.toString());
        }

        reportDuration();

        logEvent("initializeProgressCallback()");
    }

    public void releasePlayer()
    {
        stopProgressUpdates(false);
        MediaPlayerHolder.getInstance().release();
    }

    @Override
    public void onStart()
    {
        // Starts only when not already playing, so repeated calls don't restart; state 0 and
        // polling follow only after a real start.
        if (MediaPlayerHolder.getInstance().mMediaPlayer != null && !MediaPlayerHolder.getInstance().mMediaPlayer.isPlaying())
        {
            MediaPlayerHolder.getInstance().mMediaPlayer.start();

            if (listener != null)
            {
                // 0: playing
                listener.onStateChanged2(0);
            }

            this.startProgressUpdates();

        }
    }

    @Override
    public void onFinish()
    {
        // Pauses only a playing player; otherwise neither the state change nor the log is sent.
        if (MediaPlayerHolder.getInstance().mMediaPlayer != null && MediaPlayerHolder.getInstance().mMediaPlayer.isPlaying())
        {
            MediaPlayerHolder.getInstance().mMediaPlayer.pause();

            if (listener != null)
            {
                // 1: paused
                listener.onStateChanged2(1);
            }

            logEvent("playbackPause()");
        }
    }

    @Override
    public void onProgress(int value)
    {
        if (MediaPlayerHolder.getInstance().mMediaPlayer != null)
        {
            logEvent(String.format("seekTo() %d ms", value));

            // value is a position in milliseconds, e.g. 30000 seeks to 30 s.
            MediaPlayerHolder.getInstance().mMediaPlayer.seekTo(value);

        }
    }

    private void startProgressUpdates()
    {
        // Reuses the scheduler and task when they exist; the first tick runs at delay 0, then
        // every 1000 ms.
        if(progressExecutor == null)
        {
            this.progressExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        if (progressTask == null)
        {
            progressTask = new Runnable()
            {
                @Override
                public void run()
                {
                    AudioPlayer.this.reportProgress();
                }
            };
        }

        this.progressExecutor.scheduleAtFixedRate(progressTask, 0, 1000, TimeUnit.MILLISECONDS);

    }

    private void stopProgressUpdates(boolean shouldFireSetValueEvent)
    {
        if (this.progressExecutor != null)
        {
            // shutdownNow cancels the scheduled tick, and a shut-down executor cannot take new
            // tasks, so nulling the fields makes startProgressUpdates build a fresh one next time.
            this.progressExecutor.shutdownNow();
            this.progressExecutor = null;
            this.progressTask = null;

            if (shouldFireSetValueEvent)
            {
                if (listener != null)
                {
                    listener.onPosition(0);
                }
            }
        }
    }

    private void reportProgress()
    {
        int progress = 0;

        // If the holder now has a player this instance didn't create (another load, or release set
        // it to null), polling stops itself.
        if (MediaPlayerHolder.getInstance().mMediaPlayer != mediaPlayer)
        {
            stopProgressUpdates(false);
            return;
        }

        // Reports only while playing, so ticks during a pause send nothing.
        if (MediaPlayerHolder.getInstance().mMediaPlayer != null && MediaPlayerHolder.getInstance().mMediaPlayer.isPlaying())
        {
            progress = MediaPlayerHolder.getInstance().mMediaPlayer.getCurrentPosition();

            if (listener != null)
            {
                listener.onPosition(progress);
            }
        }
    }

    public void reportDuration()
    {
        // The duration is in milliseconds, read from the player prepared in load2.
        int duration = MediaPlayerHolder.getInstance().mMediaPlayer.getDuration();

        if (listener != null)
        {
            // Publish the duration to the listener
            listener.onDuration(duration);

            listener.onPosition(0);

            // Logged in whole seconds; toSeconds truncates, e.g. 65500 ms logs 65 sec.
            logEvent(String.format("firing setPlaybackDuration(%d sec)", TimeUnit.MILLISECONDS.toSeconds(duration)));

            logEvent("firing setPlaybackPosition(0)");
        }
    }

    private void logEvent(String message)
    {
        // Without a listener, log messages are dropped.
        if(listener != null)
        {
            this.listener.onLog(message);
        }
    }
}
