/*
 * Background thread that loads, plays and unloads short sounds through a SoundPool, taking
 * SoundCommand objects one at a time from a blocking queue, so every SoundPool call in this code
 * runs on this thread. The ids from loads are cached in streamIds, where play and unload look them
 * up. A stop command or an interrupt ends the loop, which then clears the cache and releases the
 * pool. Static helpers return the system default ringtone and notification URIs that AppSettings
 * stores as default alert sounds.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

@SuppressLint("UseSparseArrays")
public class SoundPlayer extends Thread {

    private BlockingQueue<SoundCommand> queue;
    private SoundPool soundPool;
    /**
     * Volatile so a write from another thread is seen by the loop, which checks it only between
     * commands because queue.take blocks.
     */
    private volatile boolean stopped;
    // Sound pool ids of loaded sounds, keyed by resource id
    private Map<Integer, Integer> streamIds;
    private Context context;

    /**
     * One queued request: action codes 1 to 4 select load, play, unload or stop, and a command
     * with any other code is taken from the queue and does nothing.
     */
    private static class SoundCommand {
        private int soundId;
        private int action;
        private float volume;
        /**
         * Passed straight to SoundPool.play, where 0 plays once and -1 repeats until stopped.
         */
        private int loop;

        public int getSoundId() {
            return soundId;
        }

        public float getVolume() {
            return volume;
        }

        public int getLoop() {
            return loop;
        }

        public boolean isLoad() {
            return action == 1;
        }

        public boolean isPlay() {
            return action == 2;
        }

        public boolean isUnload() {
            return action == 3;
        }

        public boolean isStop() {
            return action == 4;
        }
    }

    @Override
    public void run() {
        // Background priority keeps sound handling from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            while (!stopped) {
                // Blocks until a command arrives, so the thread sleeps while idle.
                SoundCommand command = queue.take();
                if (command.isStop()) {
                    stopped = true;
                    break;
                }

                // Null means the resource was never loaded or has been unloaded.
                Integer streamId;
                synchronized (streamIds) {
                    streamId = streamIds.get(command.getSoundId());
                }

                if (command.isLoad()) {
                    // A resource already in the cache is not loaded again; the value stored is the
                    // id SoundPool.load returns, which play and unload expect.
                    if (streamId == null) {
                        int actualStreamId = soundPool.load(context, command.getSoundId(), 1);
                        synchronized (streamIds) {
                            streamIds.put(command.getSoundId(), actualStreamId);
                        }
                    }
                } else if (command.isPlay()) {
                    if (streamId != null) {
                        // Plays at the same volume on left and right, with priority 0 and rate 1
                        // (normal speed); a play for a resource that was never loaded is dropped.
                        soundPool.play(streamId,
                                command.getVolume(), command.getVolume(),
                                0, command.getLoop(), 1);
                    }
                } else if (command.isUnload() && streamId != null) {
                    soundPool.unload(streamId);
                    synchronized (streamIds) {
                        streamIds.remove(command.getSoundId());
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupted: fall through to cleanup
        }
        // Reached after a stop command or an interrupt; the pool is released, so this thread
        // cannot be reused to play sounds.
        if (streamIds != null) {
            synchronized (streamIds) {
                streamIds.clear();
            }
        }
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public static Uri getRingtoneUri() {
        return Settings.System.DEFAULT_RINGTONE_URI;
    }

    public static Uri getNotificationUri() {
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    public static String getNotificationUriString() {
        return getNotificationUri().toString();
    }

    public static String getRingtoneUriString() {
        return getRingtoneUri().toString();
    }

    /**
     * The default alert sound of a new notification setting: the system notification sound.
     */
    public static String getDefaultRingtone() {
        return getNotificationUriString();
    }

    /**
     * The default vibration pattern of a new notification setting, as comma-separated
     * off/on durations in milliseconds.
     */
    public static String getDefaultVibrationPattern() {
        // Read as 0 ms off, 250 ms on, 250 ms off, 250 ms on.
        return "0,250,250,250";
    }

    /**
     * Returns the ringtone's display title, or null when RingtoneManager finds no ringtone for the
     * URI.
     */
    public static String getRingtoneTitle(Context context, Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone != null ? ringtone.getTitle(context) : null;
    }

}
