/*
 * Keeps one MediaPlayer for the whole process, so each AudioPlayer load replaces the previous
 * player.
 */
package com.soldanix.zapbuddy.audio;

import android.media.MediaPlayer;

public class MediaPlayerHolder
{
    public MediaPlayer mMediaPlayer;
    private static MediaPlayerHolder instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static MediaPlayerHolder getInstance()
    {
        if (instance == null)
        {
            instance = new MediaPlayerHolder();
        }

        return instance;
    }

    public void release()
    {
        if (this.mMediaPlayer != null)
        {
            this.mMediaPlayer.stop();
            this.mMediaPlayer.release();

            // Nulling lets AudioPlayer notice the release and create a new player.
            this.mMediaPlayer = null;
        }
    }

    private MediaPlayerHolder()
    {
    }
}
