/*
 * Renders an outgoing voice message and drives both its upload and its playback from one button.
 * onBind records the message and fills duration, time and ticks, then updateStatus picks the
 * upload, stop or play icon. While an upload task exists, the holder registers itself with
 * UploadManager as that message id's progress listener. Once uploaded, the first tap lazily builds
 * an AudioPlayer plus a seek bar listener, and later taps alternate start and finish on it.
 * Position and length come back through VoicePlaybackListener.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.graphics.Color;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.audio.AudioPlayer;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.callbacks.ProgressCallback;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.stfalcon.chatkit.messages.MessageHolders;

public class OutgoingVoiceMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message>
        implements HttpRequest.ProgressListener {
    private static final String TAG = OutgoingVoiceMessageViewHolder.class.getSimpleName();
    private ProgressCallback progressCallback;
    private AudioPlayer audioPlayer;

    /**
     * Set while the user drags the seek bar, so playback position updates do not move the thumb
     * under the finger.
     */
    private boolean trackingTouch = false;
    /**
     * True once the player and seek listener exist for the current message; resetPlayer clears it
     * so the next tap builds a fresh player.
     */
    private boolean initialized = false;
    private boolean playing = false;

    private TextView durationText;
    private TextView timeText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private CircularProgressBar progressBar;
    private Message message;
    private ImageView readStatusView;


    public OutgoingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        durationText = (TextView) itemView.findViewById(R.id.duration);
        timeText = (TextView) itemView.findViewById(R.id.time);

        seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
        playButton = (ImageButton) itemView.findViewById(R.id.btnPlay);
        readStatusView = (ImageView) itemView.findViewById(R.id.imageViewRead);
        progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
        progressBar.setIndeterminateMode(true);


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });



    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        // Only a rebind to a message with a different id detaches the old message's upload
        // listener and releases its player; rebinding the same message keeps playback running.
        if (this.message != null && !String.valueOf(message.getMessageId()).equals(String.valueOf(this.message.getMessageId()))) {
            UploadManager.getInstance().setUploadListener(this.message.getMessageId(), null);
            if (audioPlayer != null) {
                resetPlayer();
            }
        }
        this.message = message;


        if (isSelected()) {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        try {
            // Any exception from formatting leaves "00:00" as the duration.
            durationText.setText(DialogUtils.formatDuration(message.getLocalId()));
        } catch (Exception ex) {
            durationText.setText("00:00");
        }


        try {
            // "hh:mm a" gives a 12-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM; if
            // formatting throws, the text of the library's time view is copied instead.
            String dateStr = DateFormatter.formatDate(message.getDateCreated(), "hh:mm a");
            timeText.setText(dateStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            timeText.setText(time.getText());
        }

        // Bubble background
        if (bubble != null) {
            ViewCompat.setBackground(bubble, itemView.getResources().getDrawable(R.drawable.ownchatbubble));
            bubble.setPadding(20,10,20,10);
        }


        updateStatus();


    }


    private void initPlayer() {
        // The player reads from the message body and also serves as the progressCallback that taps
        // and seeks are sent to.
        audioPlayer = new AudioPlayer(message.getBody(), new VoicePlaybackListener());
        progressCallback = audioPlayer;
    }

    private void bindSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last position the user dragged to; it reaches the player only when the
            // drag ends, not on each move.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    this.progress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                trackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                trackingTouch = false;
                if (progressCallback != null) {
                    progressCallback.onProgress(progress);
                }
            }
        });

    }

    private void resetPlayer() {
        playing = false;
        initialized = false;
        // Requires audioPlayer to be non-null, since it is dereferenced before being cleared.
        audioPlayer.releasePlayer();
        audioPlayer = null;
        progressCallback = null;
        playButton.setImageResource(R.drawable.ic_play_white);
    }

    public class VoicePlaybackListener extends com.soldanix.zapbuddy.audio.PlaybackListener {



            @Override
            public void onStart() {
                resetPlayer();
            }



        @Override
        public void onPosition(int i) {
            // Don't move the seek bar while the user is dragging it
            if (!trackingTouch) {
                // setProgress with an animate flag exists only from API 24; older versions jump
                // straight to the position.
                if (Build.VERSION.SDK_INT >= 24) {
                    seekBar.setProgress(i,true);
                } else {
                    seekBar.setProgress(i);
                }
                Log.d(TAG, String.format("setPlaybackPosition: setProgress(%d)", i));
            }
        }

        @Override
        public void onDuration(int i) {
            seekBar.setMax(i);
            Log.d(TAG, String.format("setPlaybackDuration: setMax(%d)", i));
        }

        @Override
        public void onStateChanged2(int i) {
            onLog(String.format("onStateChanged(%s)", stateName(i)));
        }

        @Override
        public void onLog(String message) {

        }
    }



    private void updateStatus() {

        // The icon is overwritten step by step: clock when unsent, single tick once sent, double
        // tick once delivered, then the seen variant; a later flag counts only when the earlier
        // ones are set.
        if(message.isSent()){
            readStatusView.setImageResource(R.drawable.ic_singletick);

            if(message.isDelivered()){
                readStatusView.setImageResource(R.drawable.ic_doubletick);

                if(message.isSeen())
                    readStatusView.setImageResource(R.drawable.ic_doubletick_seen_message_bubble);

            }
        }else{
            readStatusView.setImageResource(R.drawable.ic_clock);
        }

        // With no task, the button shows play for an uploaded message and upload otherwise. With a
        // task, the listener is re-registered so a recycled holder keeps receiving progress, and
        // the button shows stop.
        if(UploadManager.getInstance().findTask(message.getMessageId()) == null){
            progressBar.setVisibility(View.GONE);
            if(message.isUploaded())
                playButton.setImageResource(R.drawable.ic_play_white);
            else playButton.setImageResource(R.drawable.ic_file_upload_black_24dp);
        }else{
            registerDownloadListener();
            progressBar.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_stop_black_24dp);
        }
    }



    private void togglePlayback() {

        // A message not yet uploaded has its upload started or cancelled instead of being played.
        if(!message.isUploaded()){
            toggleDownload();
        }else{
            if (!initialized) {
                initialized = true;
                initPlayer();
                bindSeekBarListener();
            }

            if (!playing) {
                playing = true;
                playButton.setImageResource(R.drawable.ic_pause);
                progressCallback.onStart();
            } else {
                playing = false;
                playButton.setImageResource(R.drawable.ic_play_white);
                progressCallback.onFinish();
            }
        }
    }

    // Cancels a running upload, or queues the message if it has not been uploaded yet
    private void toggleDownload(){

        if(UploadManager.getInstance().findTask(message.getMessageId()) != null){
            UploadManager.getInstance().cancelUpload(message.getMessageId());
        }else{
            if(!message.isUploaded()){
                UploadManager.getInstance().queueMessage(message);
                registerDownloadListener();
            }
        }

        updateStatus();

    }


    private void registerDownloadListener(){
        // Listeners are keyed by message id; onBind passes null under the old id to detach a
        // recycled holder.
        UploadManager.getInstance().setUploadListener(message.getMessageId(),this);
    }

    @Override
    public void onStart(long totalBytesToUpload) {
        // Once the byte count is known, the spinner turns into a determinate ring.
        progressBar.setIndeterminateMode(false);
    }

    @Override
    public void onProgress(float progress) {
        progressBar.setIndeterminateMode(false);
        // The float is truncated, so 42.9 shows as 42.
        progressBar.setProgress((int)progress);
    }

    @Override
    public void onFinish(boolean cancelled) {
        // On cancel the ring is hidden and the icon reset; otherwise the ring goes back to
        // indeterminate spinning and stays visible.
        if(cancelled == true){
            playButton.setImageResource(R.drawable.ic_play_white);
            progressBar.setVisibility(View.GONE);
        }else{
            progressBar.setIndeterminateMode(true);
        }
    }

    /** The bubble's bounds on screen, where a swipe is left to the player. */
    public void getBubbleBounds(android.graphics.Rect bounds) {
        // getLocationOnScreen fills the x then y of the top-left corner. For location (100, 400)
        // and a 300 by 80 bubble, the bounds are left 100, top 400, right 400, bottom 480.
        int[] location = new int[2];
        bubble.getLocationOnScreen(location);
        bounds.set(location[0], location[1], location[0] + bubble.getWidth(), location[1] + bubble.getHeight());
    }
}
