/*
 * Records microphone audio to AAC .m4a files in the cache directory and hands the files over in
 * several ways. The ServerCallback constructor sets up one MediaRecorder, and start prepares and
 * starts it. Then one of stopAndSendDuration, stopAndSendBytes or discard stops and releases the
 * recorder and reports through the callback. The Context constructor, stop and discard(Uri) form a
 * repeating cycle: stop releases the recorder, reads the file's length and at once builds a new
 * recorder on a new file. After stopRecorder the recorder is null, so start works again only once
 * prepareNextRecording has rebuilt it.
 */
package com.soldanix.zapbuddy.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Pair;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.callbacks.ServerCallback;
import com.soldanix.zapbuddy.components.AsyncResult;
import com.soldanix.zapbuddy.components.SettableAsyncResult;

import java.io.File;
import java.io.IOException;

public class AudioRecorder
{
    public MediaRecorder recorder;
    public String outputPath;
    private ServerCallback listener;

    public AudioRecorder(ServerCallback listener)
    {
        this.listener = listener;

        this.recorder = new MediaRecorder();
        // MediaRecorder needs the audio source, then the output format, then the encoder, in this
        // order; sampling is 16000 Hz, one channel.
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // AAC audio in an MPEG-4 container
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        this.recorder.setAudioSamplingRate(16000);
        this.recorder.setAudioChannels(1);
        // The file name is the current time in milliseconds plus .m4a, e.g. 12345.m4a inside the
        // cache directory.
        this.outputPath = MediaStorage.getCacheDirPath() + File.separator + String.valueOf(System.currentTimeMillis() + ".m4a");
        this.recorder.setOutputFile(this.outputPath);
    }

    public void start()
    {
        try
        {
            this.recorder.prepare();
            this.recorder.start();

            // The path is reported only after start succeeds; an IOException from prepare is
            // printed and the callback is not called.
            this.listener.onText(this.outputPath);

        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void stopAndSendDuration()
    {
        stopRecorder();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration;
        try
        {
            retriever.setDataSource(this.outputPath);
            // Duration metadata is in milliseconds; with no catch here, a missing or non-numeric
            // value throws out of this method after finally releases the retriever.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        finally
        {
            releaseRetriever(retriever);
        }

        // The text from DialogUtils.formatDuration is sent together with the file path.
        String parsedTime = DialogUtils.formatDuration(duration);

        this.listener.onPair(this.outputPath, parsedTime);
    }

    public void stopAndSendBytes()
    {
        stopRecorder();

        // Once completed, we convert the saved file to bytes
        byte[] fileBytes = MediaStorage.readFileBytes(this.outputPath);

        // Send the file bytes
        this.listener.onBytes(fileBytes);

        // Once the operation is complete, we delete the file
        MediaStorage.deleteFile(this.outputPath);
    }

    public void discard()
    {
        stopRecorder();

        // The file is deleted before onDone, so the callback sees the recording already gone.
        MediaStorage.deleteFile(this.outputPath);

        this.listener.onDone();
    }

    public void stopRecorder()
    {
        try
        {
            if (this.recorder != null)
            {
                try
                {
                    // stop throws if nothing usable was recorded; finally still releases and nulls
                    // the recorder, the outer catch swallows the throw, and a second call is
                    // skipped by the null check.
                    this.recorder.stop();
                }
                finally
                {
                    this.recorder.release();
                    this.recorder = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * A recorder that records again and again (the story reply bar): start() records, stop()
     * hands over the file and gets the next recording ready.
     */
    public AudioRecorder(Context context)
    {
        // Delegates with a callback whose four methods do nothing, so start's onText and the other
        // notifications go nowhere.
        this(new ServerCallback()
        {
            @Override
            public void onText(String text) { }

            @Override
            public void onPair(String first, String second) { }

            @Override
            public void onBytes(byte[] data) { }

            @Override
            public void onDone() { }
        });
    }

    /** Stops the recording; the result is its file and its length in milliseconds (0 if unknown). */
    public AsyncResult<Pair<Uri, Long>> stop()
    {
        stopRecorder();
        // Captured before prepareNextRecording replaces outputPath with the next file's path.
        String recordedPath = this.outputPath;
        // Stays 0 when the file or its duration metadata can't be read, because every exception is
        // caught below.
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(recordedPath);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            releaseRetriever(retriever);
        }
        prepareNextRecording();
        // The result is already set when returned, e.g. a 3.5 s clip gives the file's Uri paired
        // with 3500L.
        SettableAsyncResult<Pair<Uri, Long>> result = new SettableAsyncResult<>();
        result.set(new Pair<>(Uri.fromFile(new File(recordedPath)), duration));
        return result;
    }

    /** Deletes a recording that stop() handed over. */
    public void discard(Uri recording)
    {
        // For a file Uri from stop, getPath gives the filesystem path to delete.
        MediaStorage.deleteFile(recording.getPath());
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever)
    {
        try
        {
            // Any exception from release is caught so it cannot escape the callers' finally
            // blocks.
            retriever.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** The same set-up as the constructor, for the next recording into a new file. */
    private void prepareNextRecording()
    {
        // A new timestamped file name keeps the next recording from overwriting the file just
        // handed over.
        this.recorder = new MediaRecorder();
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        this.recorder.setAudioSamplingRate(16000);
        this.recorder.setAudioChannels(1);
        this.outputPath = MediaStorage.getCacheDirPath() + File.separator + String.valueOf(System.currentTimeMillis() + ".m4a");
        this.recorder.setOutputFile(this.outputPath);
    }
}
