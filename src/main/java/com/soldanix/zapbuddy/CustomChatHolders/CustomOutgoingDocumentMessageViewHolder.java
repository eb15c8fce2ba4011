/*
 * Renders an outgoing document message as a chatkit list row and shows the state of its upload.
 * onBind resets the bubble, sets the time, and either shows the removed-message placeholder or
 * fills the quote, file name, size line, ticks and upload controls. The holder is itself the
 * upload progress listener and is registered with UploadManager under the bound message's id. When
 * a recycled holder is rebound to a different message, it first unregisters from the old id so
 * that upload's callbacks stop driving this row. Taps only post events or go to UploadManager: the
 * reply id, the document's message id, or a start/cancel of the upload.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/**
 * Implements the progress listener so UploadManager can push start, progress and finish callbacks
 * straight into this row's progress bar and button.
 */
public class CustomOutgoingDocumentMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message>
        implements HttpRequest.ProgressListener
{
    private static final String TAG = CustomOutgoingDocumentMessageViewHolder.class.getSimpleName();
    private TextView messageTimeView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageButton uploadButton;
    private QuoteView quoteView;
    private LinearLayout documentLayout;
    private TextView documentTypeView;
    private ImageView readStatusView;
    private LinearLayout replyMessageLayout;
    private CircularProgressBar progressBar;
    private LinearLayout bubbleLayout;
    /**
     * Reply target's id, posted when the reply area is tapped.
     */
    private String messageId;
    /**
     * Id of the bound message; it is also the key under which this holder is registered as
     * UploadManager's listener, so it must be updated together with that registration.
     */
    private String fileMessageKey;
    private EmojiTextView removedMessageTextView;
    private ImageView removedImageView;
    private LinearLayout removedLayout;

    public CustomOutgoingDocumentMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        messageTimeView = (TextView) itemView.findViewById(R.id.textViewMessageTime);
        fileNameView = (TextView) itemView.findViewById(R.id.textViewFileName);
        fileSizeView = (TextView) itemView.findViewById(R.id.textViewFileSize);
        uploadButton = (ImageButton) itemView.findViewById(R.id.btnUpload);
        quoteView = (QuoteView) itemView.findViewById(R.id.layoutQuoteView);
        documentLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutDocument);
        bubbleLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutBubble);
        bubbleLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutBubble);
        replyMessageLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutReplyMessage);
        documentTypeView = (TextView) itemView.findViewById(R.id.textViewDocumentType);
        readStatusView = (ImageView) itemView.findViewById(R.id.imageViewRead);
        progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
        removedMessageTextView = (EmojiTextView) itemView.findViewById(R.id.messageRemovedText);
        removedImageView = (ImageView) itemView.findViewById(R.id.imageViewMessageRemoved);
        removedLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutMessageRemoved);

        // One button serves both actions: onUploadClicked starts or cancels depending on whether a
        // task exists.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadClicked();
            }
        });

        replyMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DataModels.TextBuilder().setTitle(messageId));
            }
        });

        // Tapping the document posts the bound message's id wrapped in a LabelValue.
        documentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DataModels.LabelValue(fileMessageKey));
            }
        });
    }

    /**
     * Fades the row from the selected colour to transparent over 1000 ms through the
     * "backgroundColor" property.
     */
    public void animateHighlight(){
        ObjectAnimator colorFade = ObjectAnimator.ofObject(itemView, "backgroundColor", new ArgbEvaluator(), itemView.getContext().getResources().getColor(R.color.chatBubbleSelected), 0x00000000);
        colorFade.setDuration(1000);
        colorFade.start();
    }

    /**
     * Restores every view that bindRemoved can hide, since a recycled row may last have shown a
     * removed message.
     */
    private void bindBubble(Message message)
    {
        removedLayout.setVisibility(View.GONE);
        documentLayout.setVisibility(View.VISIBLE);
        readStatusView.setVisibility(View.VISIBLE);
        fileNameView.setVisibility(View.VISIBLE);
        fileSizeView.setVisibility(View.VISIBLE);
        documentTypeView.setVisibility(View.VISIBLE);

        String id = message.getReplyMessageId();
        messageId = id;
        // Unregisters only when the key actually changes; rebinding the same message keeps the
        // live registration, and on the first bind the key is still null, so the check is skipped.
        if (fileMessageKey != null && !fileMessageKey.equals(message.getMessageId())) {
            UploadManager.getInstance().setUploadListener(fileMessageKey, null);
        }
        fileMessageKey = message.getMessageId();

        boolean isSelected = isSelected();
        if (isSelected) {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        }
        else {
            itemView.setBackgroundColor(0x00000000);
        }

        messageTimeView.setTextSize(10);
        messageTimeView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleSenderMessageTime));
        removedMessageTextView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleSenderMessageBody));
        removedImageView.setColorFilter(androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.chatBubbleSenderMessageBody), PorterDuff.Mode.SRC_IN);

        if (bubbleLayout != null)
        {
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.bg_custom_out_new);
            // Wrapping lets DrawableCompat apply the tint list on older API levels too.
            drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
            androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, ColorStateList.valueOf(itemView.getResources().getColor(R.color.chatBubbleSender)));
            androidx.core.view.ViewCompat.setBackground(bubbleLayout, drawable);
        }

        // The removed-message text follows the chat font setting and is always italic.
        float sizeInDP = getFontSize();
        removedMessageTextView.setTextSize(sizeInDP);
        removedMessageTextView.setTypeface(null, Typeface.ITALIC);
    }

    private void bindRemoved(Message message){
        quoteView.setVisibility(View.GONE);
        readStatusView.setVisibility(View.GONE);
        documentLayout.setVisibility(View.GONE);
        fileNameView.setVisibility(View.GONE);
        fileSizeView.setVisibility(View.GONE);
        documentTypeView.setVisibility(View.GONE);
        removedLayout.setVisibility(View.VISIBLE);
        removedMessageTextView.setText(message.getText());
    }

    /**
     * Uses a 12-hour pattern, e.g. 14:05 shows as "02:05 PM"; on any exception the previous text
     * is left in place.
     */
    private void bindTime(Message message)
    {
        try {
            Date dateSent = message.getTimestampDate();
            String timeString = DateFormatter.formatDate(dateSent, "hh:mm a");

            messageTimeView.setText(timeString);
        }
        catch (Exception ex){
            Log.w(TAG, "ignore exception");
        }
    }

    private void bindQuote(Message message){
        if (message.isReply()){
            quoteView.bindMessage(message, null, false);
            quoteView.setVisibility(View.VISIBLE);
        }
        else {
            quoteView.setVisibility(View.GONE);
        }
    }

    /**
     * The file name line uses the result of getFileNameWithoutExtension when that is non-empty,
     * otherwise the normalised name. An empty name falls back to the unknown-file string. The type
     * label is taken from the raw, un-normalised file name.
     */
    private void bindFileInfo(Message message)
    {
        String fileName = DialogUtils.normalizeText(message.getFileName());

        if (TextUtils.isEmpty(fileName)){
            fileName = itemView.getContext().getResources().getString(R.string.DocumentMessage_unknown_file);
        }
        else {
            String fileNameNoExtension = MediaUtils.getFileNameWithoutExtension(fileName);
            if (!TextUtils.isEmpty(fileNameNoExtension)){
                fileName = fileNameNoExtension;
            }
        }

        fileNameView.setText(fileName);
        documentTypeView.setText(MediaUtils.getFileExtension(message.getFileName()));

        // Dots are stripped from the extension, and an empty extension becomes "bin" for the size
        // line.
        String ext = MediaUtils.getFileExtensionWithDot(message.getFileName());
        if (TextUtils.isEmpty(ext)){
            ext = "bin";
        }
        else {
            ext = ext.replace(".","");
        }

        // Builds "<size>  •  <ext>", or "0 kB  •  <ext>" when the formatter returns just "0". A
        // null or non-numeric size makes parseLong throw, and then only the extension is shown.
        try
        {
            String formattedSize = DialogUtils.formatFileSize(Long.parseLong(message.getFileSize()));
            if (formattedSize.equalsIgnoreCase("0")){
                formattedSize = "0" + " " + "kB" + "  " + "\u2022" + "  " + ext;
                fileSizeView.setText(formattedSize);
            }
            else {
                fileSizeView.setText(formattedSize + "  " + "\u2022" + "  " + ext);
            }
        }
        catch (Exception ex){
            Log.w(TAG, "ignore exception and hide file size");
            fileSizeView.setText(ext);
        }
    }

    /**
     * Later checks overwrite earlier images: clock, single tick, double tick, then the seen
     * variant. Only the sent branch sets visibility; otherwise the view relies on bindBubble.
     */
    private void bindReadStatus(Message message){
        if (message.isSent())
        {
            readStatusView.setVisibility(View.VISIBLE);
            readStatusView.setImageResource(R.drawable.ic_singletick);

            if (message.isDelivered()) {

                    readStatusView.setImageResource(R.drawable.ic_doubletick);

                    if (message.isSeen()) {
                        readStatusView.setImageResource(R.drawable.ic_doubletick_seen_message_bubble);
                    }
            }

        }
        else
        {
            readStatusView.setImageResource(R.drawable.ic_clock);
        }
    }

    /**
     * refreshUploadState runs last because it looks up the message by the fileMessageKey that
     * bindBubble stored. Unsent messages return early, so their upload controls are left
     * untouched.
     */
    public void onBind(Message message)
    {
        super.onBind(message);

        bindBubble(message);
        bindTime(message);

        if (message.isUnsent()){
            bindRemoved(message);
            return;
        }

        bindQuote(message);
        bindFileInfo(message);
        bindReadStatus(message);
        refreshUploadState();
    }

    /**
     * Shows one of three states. An uploaded message hides both the button and the bar. With no
     * task in UploadManager, the upload icon shows without a bar. With a running task, the holder
     * re-registers as the listener and shows a stop icon over the bar, which is how a rebound row
     * reconnects to an upload already in progress.
     */
    private void refreshUploadState()
    {
        try (Realm realm = Realm.getDefaultInstance()) {

            Message chatMessage = Message.findByMessageId(fileMessageKey, realm);

            if (chatMessage.isUploaded()){
                uploadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            else {
                if (UploadManager.getInstance().findTask(chatMessage.getMessageId()) == null) {
                    progressBar.setVisibility(View.GONE);
                    uploadButton.setVisibility(View.VISIBLE);
                    uploadButton.setImageResource(R.drawable.ic_file_upload_black_24dp);
                } else {
                    startUpload();
                    uploadButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    uploadButton.setImageResource(R.drawable.ic_stop_black_24dp);
                }
            }
        }
    }

    /**
     * Toggles the upload. If a task exists it is cancelled; otherwise a message not yet uploaded
     * is queued and this holder registers for its progress. The controls are then redrawn from the
     * state Realm and UploadManager now report.
     */
    private void onUploadClicked() {
        try (Realm realm = Realm.getDefaultInstance()) {

            Message chatMessage = Message.findByMessageId(fileMessageKey, realm);

            if (UploadManager.getInstance().findTask(chatMessage.getMessageId()) != null) {
                UploadManager.getInstance().cancelUpload(chatMessage.getMessageId());
            }
            else {
                if (!chatMessage.isUploaded()) {
                    UploadManager.getInstance().queueMessage(chatMessage);
                    startUpload();
                }
            }
        }

        refreshUploadState();
    }

    /**
     * The bar spins indeterminately until the first onStart or onProgress callback switches it to
     * determinate.
     */
    private void startUpload() {
        progressBar.setIndeterminateMode(true);
        UploadManager.getInstance().setUploadListener(fileMessageKey, this);
    }

    /**
     * Bytes have begun to flow, so the bar leaves indeterminate mode.
     */
    @Override
    public void onStart(long bytes) {
        progressBar.setIndeterminateMode(false);
    }

    /**
     * Also clears indeterminate mode, in case progress arrives without an earlier onStart; the
     * float is truncated to int, e.g. 42.9 becomes 42.
     */
    @Override
    public void onProgress(float progress) {
        if( progressBar.getIndeterminateMode()){
            progressBar.setIndeterminateMode(false);
        }
        progressBar.setProgress((int)progress);
    }

    /**
     * Success hides both controls. Failure puts the bar back into spinning mode and leaves the
     * button as it was.
     */
    @Override
    public void onFinish(boolean success) {
        if (success) {
            uploadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            progressBar.setIndeterminateMode(true);
        }
    }

    /**
     * Maps the chat font option to a size in sp: small gives 12, large 17, and any other option
     * falls to 14.5.
     */
    private float getFontSize() {
        ChatSettings.FontSize size = AppSettings.getInstance().getChatFontOption();
        float sizeInDP = 14.5f;
        switch (size){
            case MTSFontSmall:
                sizeInDP = 12f;
                break;
            case MTSFontLarge:
                sizeInDP =  17f;
                break;
            default:
                break;
        }
        return sizeInDP;
    }

}
