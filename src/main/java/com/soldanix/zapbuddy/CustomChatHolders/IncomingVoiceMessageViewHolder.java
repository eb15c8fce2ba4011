/*
 * Shows an incoming voice message that must be downloaded before it can be played. On bind, the
 * holder drops the download listener and player left over from a previously bound message, then
 * fills in the duration, time and sender name. Tapping the button starts or cancels the download
 * while the message is not received. Once it is received, the first tap creates an AudioPlayer and
 * a seek bar listener, and later taps alternate between starting and finishing playback.
 * refreshState derives the button icon and progress bar from DownloadManager. The holder also
 * receives download progress as a ProgressListener, and its inner PlaybackCallback drives the seek
 * bar.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.graphics.Color;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.audio.AudioPlayer;
import com.soldanix.zapbuddy.audio.PlaybackListener;
import com.soldanix.zapbuddy.bluetooth.DownloadManager;
import com.soldanix.zapbuddy.callbacks.ProgressCallback;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.Date;

public class IncomingVoiceMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message>
        implements HttpRequest.ProgressListener{


    private static final String TAG = OutgoingVoiceMessageViewHolder.class.getSimpleName();
    private Message message;

    /**
     * Whether the last tap started playback; the next tap uses it to choose between start and
     * finish.
     */
    private boolean playing;
    /**
     * True while the user drags the seek bar, so playback position updates do not move the thumb
     * under their finger.
     */
    private boolean seeking = false;
    /**
     * The player is created lazily on the first play tap, not on bind.
     */
    private boolean playerInitialized = false;
    private AudioPlayer audioPlayer;
    /**
     * The same object as audioPlayer, used through its ProgressCallback interface for start,
     * finish and seek calls.
     */
    private ProgressCallback playbackController;
    private TextView durationText;
    private TextView timeText;
    private TextView senderNameText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private CircularProgressBar progressBar;

    public IncomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        durationText = (TextView)itemView.findViewById(R.id.duration);
        timeText = (TextView)itemView.findViewById(R.id.time);
        senderNameText = (TextView)itemView.findViewById(R.id.senderName);
        seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
        playButton = (ImageButton)itemView.findViewById(R.id.btnPlay);
        progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
        // The ring spins until download progress arrives.
        progressBar.setIndeterminateMode(true);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);
        // String.valueOf turns a null id into "null", so two null ids compare equal and only a
        // real change of message resets state.
        if (this.message != null && !String.valueOf(message.getMessageId()).equals(String.valueOf(this.message.getMessageId()))) {
            // Detaches this holder from the old message's download so its progress no longer
            // updates this recycled view.
            DownloadManager.getInstance().setDownloadListener(this.message.getMessageId(), null);
            if (audioPlayer != null) {
                resetPlayer();
            }
        }
        this.message=message;
        if(isSelected())
        {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        }
        else
        {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        try{
            // The duration is formatted from the local id; any exception falls back to "00:00".
            durationText.setText(DialogUtils.formatDuration(message.getLocalId()));
        }catch (Exception e){
            durationText.setText("00:00");
        }



        try {

            Date postDate = message.getSeenDate();
            String newDate = DateFormatter.formatDate(postDate, "hh:mm a");
            timeText.setText(newDate);

        } catch (Exception e) {
            e.printStackTrace();
            timeText.setText(time.getText());
        }

        durationText.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMsgTimeColor));
        timeText.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMsgTimeColor));

        // Only group messages show the sender line; in other chats the line is hidden but still
        // given text.
        if(message.isGroupMessage())
        {
            String sendername=(message.getSender().isHidden())?message.getSender().getDisplayNameOrStatus():message.getSender().getPhoto();
            senderNameText.setVisibility(View.VISIBLE);
            senderNameText.setText(sendername);
        }else{

            senderNameText.setVisibility(View.GONE);
            senderNameText.setText(message.getSender().getDecodedStatus());
        }
            if (bubble != null) {
            ViewCompat.setBackground(bubble,itemView.getResources().getDrawable(R.drawable.receiverchatbubble));
            bubble.setPadding(20, 10, 20, 10);
        }

        // Called last so the button and progress bar match the current download state of the newly
        // bound message.
        refreshState();
    }

    private void createPlayer() {
        audioPlayer = new AudioPlayer(message.getBody(), new PlaybackCallback());
        playbackController = audioPlayer;

    }

    private void setupSeekBar() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only user-made changes are recorded, so positions pushed by playback never become
            // the seek target.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    lastProgress = i;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens once, when the finger lifts, by passing the last user position
                // to the player.
                seeking = false;
                int progress = lastProgress;
                if (playbackController != null) {
                    playbackController.onProgress(progress);
                }
            }
        });
    }

    /**
     * Requires an existing player, since it releases it; afterwards the next play tap builds a new
     * one.
     */
    private void resetPlayer() {
        playing = false;
        playerInitialized = false;
        audioPlayer.releasePlayer();
        audioPlayer = null;
        playbackController = null;
        playButton.setImageResource(R.drawable.ic_play_white);
    }

    private void togglePlayback() {

        // The voice file has to be downloaded before it can be played
        if (!message.isReceived()) {
            toggleDownload();
            return;
        }

        // The seek bar listener is attached in the same step because it needs playbackController
        // to exist.
        if (!playerInitialized) {
            playerInitialized = true;
            createPlayer();
            setupSeekBar();
        }

        if (!playing) {
            playing = true;
            playButton.setImageResource(R.drawable.ic_pause);
            playbackController.onStart();
        } else {
            playing = false;
            playButton.setImageResource(R.drawable.ic_play_white);
            playbackController.onFinish();
        }
    }
    /**
     * An active download is cancelled; otherwise one is started only if the file is not yet
     * received. Either way the icons are refreshed.
     */
    private void toggleDownload() {
        if(DownloadManager.getInstance().getDownload(message.getMessageId())!=null) {
            DownloadManager.getInstance().cancelDownload(message.getMessageId());
        }else{
            if(!message.isReceived())
            {
                DownloadManager.getInstance().startDownload(message);
                registerDownloadListener();
            }

        }
        refreshState();
    }
    private void refreshState() {
        // With no active download, the icon is play once received and download before that.
        if(DownloadManager.getInstance().getDownload(message.getMessageId())==null) {
            progressBar.setVisibility(View.GONE);
            if(message.isReceived())
            {
                playButton.setImageResource(R.drawable.ic_play_white);
            }else{
                playButton.setImageResource(R.drawable.ic_file_download_black_24dp);
            }
        }else {
            // Re-registering here lets a rebound holder pick up progress of a download that was
            // already running.
            registerDownloadListener();
            progressBar.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_stop_black_24dp);
        }

    }
    private void registerDownloadListener() {

        DownloadManager.getInstance().addListener(message.getMessageId(),this);

    }


    public class PlaybackCallback extends PlaybackListener
    {
        @Override
        public void onStart() {
            resetPlayer();
        }



        @Override
        public void onLog(String message) {
        }



        @Override
        public void onDuration(int duration) {

            // The seek bar range is set to the duration the player reports, so positions map
            // directly onto progress.
            seekBar.setMax(duration);
            Log.d(TAG, String.format("setPlaybackDuration: setMax(%d)", duration));
        }



        @Override
        public void onPosition(int position) {
            if (!seeking) {
                // API 24 and later animate the thumb to the new position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    seekBar.setProgress(position, true);
                } else {
                    seekBar.setProgress(position);
                }

                Log.d(TAG, String.format("setPlaybackPosition: setProgress(%d)", position));
            }
        }



        @Override
        public void onStateChanged2(int state) {
            onLog(String.format("onStateChanged(%s)", stateName(state)));

        }
    }

    @Override
    public void onStart(long contentLength) {
        // The ring switches from spinning to a filled arc as soon as the download begins.
        progressBar.setIndeterminateMode(false);
    }

    @Override
    public void onProgress(float bytesWritten) {
        progressBar.setIndeterminateMode(false);
        // The float is cut to an int for the ring, e.g. 42.7 becomes 42.
        progressBar.setProgress((int) bytesWritten);
    }

    @Override
    public void onFinish(boolean success) {
       // A failed download leaves the ring visible and spinning again instead of hiding it.
       if(success)
        {
            playButton.setImageResource(R.drawable.ic_play_white);
            progressBar.setVisibility(View.GONE);
        }else{

            progressBar.setIndeterminateMode(true);
        }
    }

    /** The bubble's bounds on screen, where a swipe is left to the player. */
    public void getBubbleBounds(android.graphics.Rect bounds) {
        // Fills the caller's Rect in screen coordinates, e.g. a bubble at (100, 500) that is 300
        // wide and 80 high gives (100, 500, 400, 580).
        int[] location = new int[2];
        bubble.getLocationOnScreen(location);
        bounds.set(location[0], location[1], location[0] + bubble.getWidth(), location[1] + bubble.getHeight());
    }
}
