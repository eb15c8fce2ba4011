/*
 * Binds an outgoing image or video message. It shows a square thumbnail from the local file in the
 * body, a send-status tick icon, and an upload button with a circular progress bar driven by
 * UploadManager. onBind lays out the bubble and calls updateStatusIcons, which also sets the
 * upload button state. The button's onProgressClick queues or cancels an upload and refreshes the
 * same state. Progress reaches the holder through a wrapper listener that forwards a callback only
 * while the holder is still bound to the message it was registered for.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.io.File;

public class CustomOutgoingImageMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> implements HttpRequest.ProgressListener{

    private ImageView         playImage;
    private ImageButton       progressButton;
    private CircularProgressBar progressBar;
    private ImageView readStatusImage;

    /**
     * The currently bound message. The upload wrapper compares against it to drop callbacks for a
     * message the holder no longer shows.
     */
    private Message message;
    public CustomOutgoingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        playImage = itemView.findViewById(R.id.imgViewPlay);
        readStatusImage = (ImageView) itemView.findViewById(R.id.imageViewRead);
        progressButton = itemView.findViewById(R.id.btnProgress);
        progressBar = (CircularProgressBar)itemView.findViewById(R.id.progressBar);
        progressBar.setIndeterminateMode(true);

        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProgressClick();
            }
        });
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        this.message=message;

        if(isSelected())
        {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        }
        else
        {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Video always shows the play icon, whatever the upload state. Both branches load the body
        // as a local file with Glide at 400x400, cropped to fill.
        if (ProtocolCodes.MessageType.fromInt(this.message.getMessageType()) == ProtocolCodes.MessageType.MBMessageTypeVideo)
        {
            playImage.setVisibility(View.VISIBLE);

            Uri uri = Uri.fromFile (new File (message.getBody()));

            GlideHelper.glideWith(itemView.getContext())
                    .asBitmap()
                    .override(400, 400)
                    .centerCrop()
                    .load(uri)
                    .into(image);

        }
        else
        {
            playImage.setVisibility(View.GONE);

            Uri uri = Uri.fromFile (new File (message.getBody()));
            GlideHelper.glideWith(itemView.getContext())
                    .asBitmap()
                    .override(400, 400)
                    .centerCrop()
                    .load(uri)
                    .into(image);

        }

        Context context = itemView.getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // A square two thirds of the screen width, using integer division: 1080 px gives 720 px.
        params.height = width - width/3;
        image.getLayoutParams().width=params.height;





        // Outgoing bubbles show the time in light grey, taken from when the message was created.
        time.setTextColor(itemView.getResources().getColor(R.color.light_grey));
        time.setTextSize(10);

        try {
            java.util.Date strCreatedDate = message.getDateCreated();
            String strFormattedDate = DateFormatter.formatDate(strCreatedDate,"hh:mm a");
            time.setText(strFormattedDate);
        } catch (Exception e) {
            e.printStackTrace();
            time.setText(time.getText());
        }

        updateStatusIcons();
    }

    private void updateStatusIcons(){

        // Each stage overwrites the icon set by the one before: not sent gives a clock, sent a
        // single tick, delivered a double tick, and seen the seen variant. Seen is checked only
        // inside delivered, so a message flagged seen but not delivered shows a single tick.
        if (message.isSent())
        {
            readStatusImage.setImageResource(R.drawable.ic_singletick);
            if (message.isDelivered())
            {
                readStatusImage.setImageResource(R.drawable.ic_doubletick);
                if (message.isSeen())
                {
                    readStatusImage.setImageResource(R.drawable.ic_doubletick_seen_message_bubble);
                }
            }
        }
        else
        {
            readStatusImage.setImageResource(R.drawable.ic_clock);
        }

        // With no active task, the upload button stays offered until isUploaded is
        // true.
        if(UploadManager.getInstance().findTask(message.getMessageId()) == null){
            progressBar.setVisibility(View.GONE);

            if(message.isUploaded()) {
                progressButton.setVisibility(View.GONE);
            }
            else {
                progressButton.setVisibility(View.VISIBLE);
                progressButton.setImageResource (R.drawable.ic_file_upload_black_24dp);
            }
        }
        else {
            // Registering again while a task is running lets a recycled holder attach to an upload
            // already in progress.
            registerProgressListener();
            progressBar.setVisibility(View.VISIBLE);
            progressButton.setVisibility(View.VISIBLE);
            progressButton.setImageResource(R.drawable.ic_stop_black_24dp);
        }
    }

    /**
     * The button toggles. It cancels a running upload, or queues one while isUploaded
     * is false. Otherwise it only refreshes the icons.
     */
    private void onProgressClick(){
        if (UploadManager.getInstance().findTask(message.getMessageId()) != null)
        {
            UploadManager.getInstance().cancelUpload (message.getMessageId());
        }
        else if(!message.isUploaded()) {

            UploadManager.getInstance().queueMessage(message);
            registerProgressListener();
        }
        updateStatusIcons();
    }

    private void registerProgressListener(){
        // The id is captured for each registration, so each wrapper remembers its own message even
        // after the holder is rebound.
        final Object messageId = message.getMessageId();
        // Each callback is forwarded to this holder's own methods only while the holder still
        // shows that message, because the holder's onStart, onProgress and onFinish do no such
        // check themselves.
        UploadManager.getInstance().setUploadListener(message.getMessageId(), new HttpRequest.ProgressListener() {
            @Override
            public void onStart(long length) {
                if (isBoundTo(messageId)) CustomOutgoingImageMessageViewHolder.this.onStart(length);
            }

            @Override
            public void onProgress(float progress) {
                if (isBoundTo(messageId)) CustomOutgoingImageMessageViewHolder.this.onProgress(progress);
            }

            @Override
            public void onFinish(boolean done) {
                if (isBoundTo(messageId)) CustomOutgoingImageMessageViewHolder.this.onFinish(done);
            }
        });
    }

    private boolean isBoundTo(Object messageId){
        // A null bound message counts as not bound.
        return message != null && messageId.equals(message.getMessageId());
    }

    @Override
    public void onStart(long length) {
        // The start callback switches the bar from spinning to showing a value.
        progressBar.setIndeterminateMode(false);
    }

    @Override
    public void onProgress(float progress) {
        progressBar.setIndeterminateMode(false);
        // The float is truncated toward zero, so 99.6 shows as 99.
        progressBar.setProgress((int)progress);
    }

    @Override
    public void onFinish(boolean done) {
        if(done) {
            progressButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            // When done is false, the button stays visible and the bar goes back to spinning.
            progressBar.setIndeterminateMode(true);
        }
    }
}
