/*
 * A worker thread that takes sound requests from a blocking queue one at a time and applies them
 * to a SoundPool: load a resource, play it, or unload it, until a STOP request or an interrupt
 * ends the loop. A map from resource id to the value returned by SoundPool.load ties these steps
 * together, and every access to it synchronizes on the map. On exit the thread clears the map and
 * releases the pool. Static helpers return the system default ringtone and notification URIs and a
 * ringtone's title.
 */
package com.soldanix.zapbuddy.sync;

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
public class SoundPlayer extends Thread
{
    // Request types handled by the player thread
    private static final int LOAD = 1, PLAY = 2, UNLOAD = 3, STOP = 4;

    /**
     * One queued command: id is the resource id, used both as the load argument and as the map
     * key; type is one of LOAD, PLAY, UNLOAD or STOP.
     */
    private static class SoundRequest
    {
        private int id, type;
        private float volume;
        private int loop;

        public int getId() {
            return id;
        }

        public float getVolume()
        {
            return volume;
        }

        public int getLoop()
        {
            return loop;
        }

        public boolean isLoad()
        {
            return type == LOAD;
        }

        public boolean isPlay()
        {
            return type == PLAY;
        }

        public boolean isUnload()
        {
            return type == UNLOAD;
        }

        public boolean isStop()
        {
            return type == STOP;
        }
    }

    private Context context;
    private SoundPool soundPool;
    /**
     * Keyed by resource id; an entry exists only between a LOAD and an UNLOAD of that id.
     */
    private Map<Integer, Integer> streamIds;
    private BlockingQueue<SoundRequest> queue;
    /**
     * volatile so a write from any thread is seen by the loop check.
     */
    private volatile boolean stopped;

    @Override
    public void run()
    {
        Process.setThreadPriority(10);

        try
        {
            while (!stopped)
            {
                // Blocks until a request arrives. An interrupt lands in the catch below, which
                // still runs the cleanup.
                SoundRequest r = queue.take();
                if (r.isStop())
                {
                    stopped = true;
                    break;
                }

                Integer streamId;
                synchronized (streamIds)
                {
                    streamId = streamIds.get(r.getId());
                }

                if (r.isLoad())
                {
                    // A duplicate LOAD is ignored, so each resource is loaded once.
                    if (streamId == null)
                    {
                        streamId = soundPool.load(context, r.getId(), 1);
                        synchronized (streamIds)
                        {
                            streamIds.put(r.getId(), streamId);
                        }
                    }
                }
                else if (r.isPlay())
                {
                    // PLAY for an id that was never loaded is dropped. The same volume is used for
                    // left and right, with priority 0, the request's loop count and rate 1.0.
                    if (streamId != null)
                        soundPool.play(streamId, r.getVolume(), r.getVolume(), 0, r.getLoop(), 1.0f);
                }
                else if (r.isUnload())
                {
                    if (streamId != null)
                    {
                        soundPool.unload(streamId);
                        synchronized (streamIds)
                        {
                            streamIds.remove(r.getId());
                        }
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
        }

        // Runs after STOP or an interrupt; the pool is released after the map is cleared.
        if (streamIds != null)
        {
            synchronized (streamIds)
            {
                streamIds.clear();
            }
        }

        if (soundPool != null)
            soundPool.release();
    }

    public static Uri getDefaultRingtoneUri()
    {
        return Settings.System.DEFAULT_RINGTONE_URI;
    }

    public static Uri getDefaultNotificationUri()
    {
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    public static String getDefaultNotificationUriString()
    {
       return getDefaultNotificationUri().toString();
    }

    public static String getDefaultRingtoneUriString()
    {
        return getDefaultRingtoneUri().toString();
    }

    /**
     * Returns null when RingtoneManager finds no ringtone for the URI.
     */
    public static String getRingtoneTitle(Context context, Uri uri)
    {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone != null ? ringtone.getTitle(context) : null;
    }
}
