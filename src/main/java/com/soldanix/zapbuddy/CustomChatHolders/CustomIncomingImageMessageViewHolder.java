/*
 * Binds an incoming image or video message. It shows a square thumbnail loaded from the local file
 * path in the message body, the time, the sender name in group chats, and a download button with a
 * circular progress bar driven by DownloadManager. onBind refreshes the layout and then calls
 * loadThumbnail and updateDownloadState. The button calls onProgressClick, which starts or cancels
 * a download and refreshes the same state. The holder registers itself as the download listener
 * for its message, and listenerMessageId with isCurrentListener makes it ignore callbacks once it
 * is rebound to another message.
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
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.DownloadManager;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.io.File;
import java.util.Objects;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> implements HttpRequest.ProgressListener {

    private ImageView         playImage;
    private ImageButton       progressButton;
    private CircularProgressBar progressBar;
    private TextView          senderName;
    private Message message;
    /**
     * Id of the message this holder last registered as listener for. It is compared with the bound
     * message before any progress callback touches the views.
     */
    private Object listenerMessageId;

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        senderName = (TextView)itemView.findViewById(R.id.senderName);
        playImage = itemView.findViewById(R.id.imgViewPlay);
        progressButton = itemView.findViewById(R.id.btnProgress);
        progressBar = (CircularProgressBar)itemView.findViewById(R.id.progressBar);
        // The bar spins without a value until onStart or onProgress switches it to showing
        // progress.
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
        // When a recycled holder is rebound to a different message, the old message's listener is
        // cleared, so that download stops calling back into this holder.
        if (this.message != null && !Objects.equals(this.message.getMessageId(), message.getMessageId())) {
            DownloadManager.getInstance().setDownloadListener(this.message.getMessageId(), null);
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

        Context context = itemView.getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // The thumbnail is a square two thirds of the screen width, using integer division: 1080
        // px gives 1080 - 360 = 720 px. The sender label takes the same width.
        params.height = width - width/3;
        image.getLayoutParams().width=params.height;

        senderName.getLayoutParams().width=params.height;

        time.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMsgTimeColor));
        time.setTextSize(10);

        try {
            java.util.Date strCreatedDate = message.getSeenDate();
            String strFormattedDate = DateFormatter.formatDate(strCreatedDate,"hh:mm a");
            time.setText(strFormattedDate);
        } catch (Exception e) {
            e.printStackTrace();
            // If formatting fails, the label keeps whatever text it already held.
            time.setText(time.getText());
        }

        if (message.isGroupMessage ())
        {
            String senderUserName="";
            // Group chats prefer the saved contact name and fall back to the user name.
            if(message.getSender().isSavedContact()) {
                senderUserName = message.getSender().getContactName();
            }
            else {
                senderUserName = message.getSender().getUserName();
            }

            senderName.setVisibility(View.VISIBLE);
            senderName.setText(senderUserName);
        }
        else
        {
            senderName.setVisibility(View.GONE);
            senderName.setText(message.getSender().getDisplayName());
        }


        loadThumbnail();
        updateDownloadState();
    }

    private void loadThumbnail()
    {
        if (ProtocolCodes.MessageType.fromInt(message.getMessageType()) == ProtocolCodes.MessageType.MBMessageTypeVideo)
        {
            // The play icon appears only after the video has been received.
            if(message.isReceived()) {
                playImage.setVisibility(View.VISIBLE);
            }
            else {
                playImage.setVisibility(View.GONE);
            }

            // Both branches read the body as a local file path. Glide loads it at 400x400 and
            // crops it to fill the square.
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
    }


    private void onProgressClick(){
        // A running task means the button shows the stop icon, so a press cancels it. With no
        // task, a press queues the download only if the message has not been received yet.
        if (DownloadManager.getInstance().findTask(message.getMessageId()) != null)
        {
            DownloadManager.getInstance().cancelDownload(message.getMessageId());
        }
        else if (!message.isReceived())
        {
            DownloadManager.getInstance().queueMessage(message);
            registerProgressListener();
        }
        updateDownloadState();
    }

    private void updateDownloadState(){

        // With no task, the bar is hidden and the download button shows only for messages not yet
        // received. With a task, the listener is registered again so a rebound holder picks up an
        // ongoing download, and the stop icon is shown.
        if (DownloadManager.getInstance().findTask(message.getMessageId()) == null){
            progressBar.setVisibility(View.GONE);

            if (message.isReceived()) {
                progressButton.setVisibility(View.GONE);
            }
            else {
                progressButton.setVisibility(View.VISIBLE);
                progressButton.setImageResource(R.drawable.ic_file_download_black_24dp);
            }

        }
        else
        {
            registerProgressListener();

            progressBar.setVisibility(View.VISIBLE);
            progressButton.setVisibility(View.VISIBLE);
            progressButton.setImageResource(R.drawable.ic_stop_black_24dp);
        }
    }

    private void registerProgressListener(){
        listenerMessageId = message.getMessageId();
        DownloadManager.getInstance().setDownloadListener(message.getMessageId(), this);
    }

    private boolean isCurrentListener(){
        return message != null && Objects.equals(listenerMessageId, message.getMessageId());
    }

    @Override
    public void onStart(long length) {
        if (!isCurrentListener()) return;
        progressBar.setIndeterminateMode(false);
    }

    @Override
    public void onProgress(float progress) {
        if (!isCurrentListener()) return;
        progressBar.setIndeterminateMode(false);
        // The float is truncated, so 42.9 is shown as 42.
        progressBar.setProgress((int)progress);
    }

    @Override
    public void onFinish(boolean done) {
        if (!isCurrentListener()) return;
        if(done) {
            progressButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            // When done is false, the bar goes back to spinning and the button stays visible.
            progressBar.setIndeterminateMode(true);
        }
    }
}
