/*
 * Renders an incoming document chat message in a ChatKit list: sender name for group chats, time,
 * an optional quote, the file name, type and size, and a download button with a circular progress
 * bar. onBind first runs bindDocument, which resets visibility, detaches any download listener
 * left from the previously bound message and styles the bubble. It then fills in the time and
 * sender, and either shows the removed-message view for unsent messages or fills the quote, file
 * info and download controls. Download state comes from the Realm copy of the message, looked up
 * by the stored messageId, and from the DownloadManager singleton. The holder registers itself as
 * the progress listener for the current message, so HttpRequest callbacks move the progress bar
 * and a finished download refreshes the button.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.soldanix.zapbuddy.bluetooth.DownloadManager;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

public class CustomIncomingDocumentMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> implements HttpRequest.ProgressListener {
    private static final String logTag = OutgoingVoiceMessageViewHolder.class.getSimpleName();
    private TextView senderNameView;
    private LinearLayout documentLayout;
    private TextView timeView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView documentTypeView;
    private QuoteView quoteView;
    private LinearLayout bubbleLayout;
    /**
     * Id of the message currently bound; holders are recycled, so the click listeners and every
     * download lookup read this field instead of keeping a Message reference.
     */
    private String messageId;
    private ImageButton downloadButton;
    private CircularProgressBar progressBar;
    private EmojiTextView removedTextView;
    private ImageView removedImageView;
    private LinearLayout removedLayout;

    public CustomIncomingDocumentMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        quoteView = itemView.findViewById(R.id.layoutQuoteView);
        timeView = itemView.findViewById(R.id.textViewMessageTime);
        fileNameView = itemView.findViewById(R.id.textViewFileName);
        fileSizeView = itemView.findViewById(R.id.textViewFileSize);
        senderNameView = itemView.findViewById(R.id.senderName);
        downloadButton = itemView.findViewById(R.id.btnDownload);
        removedTextView = itemView.findViewById(R.id.messageRemovedText);
        removedImageView = itemView.findViewById(R.id.imageViewMessageRemoved);
        removedLayout = itemView.findViewById(R.id.linearLayoutMessageRemoved);
        documentLayout = itemView.findViewById(R.id.linearLayoutDocument);
        bubbleLayout = itemView.findViewById(R.id.linearLayoutBubble);
        bubbleLayout = itemView.findViewById(R.id.linearLayoutBubble);
        documentTypeView = itemView.findViewById(R.id.textViewDocumentType);
        progressBar = itemView.findViewById(R.id.progressBar);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadClicked();
            }
        });
        // Tapping the document body posts the bound message id to the default EventBus;
        // updateDownloadButton turns this tap on or off through the layout's clickable flag.
        documentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DataModels.LabelValue(messageId));
            }
        });
    }

    /**
     * Fades the whole row from the selected-bubble color to transparent over 1000 ms;
     * ObjectAnimator calls setBackgroundColor through the "backgroundColor" property name.
     */
    public void animateHighlight() {
        ObjectAnimator backgroundColor = ObjectAnimator.ofObject(itemView, "backgroundColor", new ArgbEvaluator(),
                itemView.getContext().getResources().getColor(R.color.chatBubbleSelected), Color.TRANSPARENT);
        backgroundColor.setDuration(1000);
        backgroundColor.start();
    }

    private void bindDocument(Message message) {
        removedLayout.setVisibility(View.GONE);
        documentLayout.setVisibility(View.VISIBLE);
        fileNameView.setVisibility(View.VISIBLE);
        fileSizeView.setVisibility(View.VISIBLE);
        documentTypeView.setVisibility(View.VISIBLE);
        // When a recycled holder gets a different message whose old download is still tracked, the
        // old listener is cleared so that download's progress no longer drives this holder's
        // views.
        if (messageId != null && !messageId.equals(message.getMessageId())
                && DownloadManager.getInstance().contains(messageId)) {
            DownloadManager.getInstance().setDownloadListener(messageId, null);
        }
        // Set before any other binding step, because updateDownloadButton and both click handlers
        // look the message up by this id.
        messageId = message.getMessageId();
        if (isSelected()) {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        if (message.isGroupMsg()) {
            senderNameView.setVisibility(View.VISIBLE);
        } else {
            senderNameView.setVisibility(View.GONE);
        }
        timeView.setTextSize(10);
        timeView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMsgTime));
        removedTextView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMessageBody));
        removedImageView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.chatBubbleReceiverMessageBody), PorterDuff.Mode.SRC_IN);
        if (bubbleLayout != null) {
            Drawable myIcon = DrawableCompat.wrap(itemView.getResources().getDrawable(R.drawable.bg_custom_in_new));
            DrawableCompat.setTintList(myIcon, ColorStateList.valueOf(itemView.getResources().getColor(R.color.chatBubbleReceiver)));
            androidx.core.view.ViewCompat.setBackground(bubbleLayout, myIcon);
        }
        // Size follows the chat font setting (12, 14.5 or 17); the removed-message text is always
        // italic.
        removedTextView.setTextSize(this.getFontSize());
        removedTextView.setTypeface(null, Typeface.ITALIC);
    }


    /**
     * Hides the quote and every document part and shows only the removed-message layout with the
     * message text.
     */
    private void bindRemoved(Message info) {
        quoteView.setVisibility(View.GONE);
        documentLayout.setVisibility(View.GONE);
        fileNameView.setVisibility(View.GONE);
        fileSizeView.setVisibility(View.GONE);
        documentTypeView.setVisibility(View.GONE);
        removedLayout.setVisibility(View.VISIBLE);
        removedTextView.setText(info.getText());
    }

    private void bindTime(Message info) {
        try {
            // Shifts the creation time for clock skew and formats it as "hh:mm a"; on any
            // exception the warning is logged and the time text is left unchanged.
            String timeString = DateFormatter.formatDateStrict(DateFormatter.adjustForClockSkew(info.getCreationDateTime()), "hh:mm a");
            timeView.setText(timeString);
        } catch (Exception ex) {
            Log.w(logTag, "ignore exception");
        }
    }

    private void bindQuote(Message info) {
        // Story replies show a quote just like normal replies.
        if (info.isReply() || info.isStoryReply()) {
            quoteView.bindMessage(info, null, false);
            quoteView.setVisibility(View.VISIBLE);
        } else {
            quoteView.setVisibility(View.GONE);
        }
    }

    private void bindFileInfo(Message info) {

        // Shows the normalized name with its extension removed; an empty name becomes the "unknown
        // file" string, and if stripping the extension leaves nothing, the full name is kept.
        String fileName = DialogUtils.normalizeText(info.getFileName());
        if (TextUtils.isEmpty(fileName)) {
            fileName = itemView.getContext().getResources().getString(R.string.DocumentMessage_unknown_file);
        } else {
            String fileName_without_extension = MediaUtils.getFileNameWithoutExtension(fileName);
            if (!TextUtils.isEmpty(fileName_without_extension)) {
                fileName = fileName_without_extension;
            }
        }
        fileNameView.setText(fileName);

        String ext = MediaUtils.getFileExtension(info.getFileName());
        documentTypeView.setText(ext);

        // The size line uses the extension without dots, or "bin" when the name has none.
        ext = MediaUtils.getFileExtensionWithDot(info.getFileName());
        if (TextUtils.isEmpty(ext)) {
            ext = "bin";
        } else {
            ext = ext.replace(".", "");
        }

        try {
            // A formatted size of "1.2 MB" with ext "pdf" shows "1.2 MB  •  pdf", and a formatted
            // "0" shows "0 kB  •  pdf". A size that is null or not numeric makes parseLong throw,
            // so only the extension is shown.
            String fileSize = DialogUtils.formatFileSize(Long.parseLong(info.getFileSize()));
            if (fileSize.equalsIgnoreCase("0")) {
                fileSize = "0 kB  •  " + ext;
                fileSizeView.setText(fileSize);
            } else {
                fileSize = fileSize + "  •  " + ext;
                fileSizeView.setText(fileSize);
            }
        } catch (Exception ex) {
            Log.w(logTag, "ignore exception and hide file size");
            fileSizeView.setText(ext);
        }
    }

    /**
     * bindDocument must run first, since it stores the messageId that updateDownloadButton reads.
     */
    public void onBind(Message info) {
        super.onBind(info);
        bindDocument(info);
        bindTime(info);
        if (info.isGroupMsg()) {
            String sender_name = "";
            // Saved contacts show their contact name; everyone else shows their user name.
            if (info.getSender().isSavedContact()) {
                sender_name = info.getSender().getContactName();
            } else {
                sender_name = info.getSender().getUserName();
            }
            senderNameView.setText(sender_name);
        }

        // Unsent messages skip the quote, file info and download controls entirely.
        if (info.isUnsent()) {
            bindRemoved(info);
            return;
        }
        bindQuote(info);
        bindFileInfo(info);
        updateDownloadButton();
    }

    /**
     * Once the file is seen, the document body becomes tappable and both download controls
     * disappear.
     */
    private void hideDownloadControls() {
        documentLayout.setClickable(true);
        documentLayout.setFocusable(true);
        downloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reloads the message from the default Realm by messageId, and try-with-resources closes that
     * instance. A seen message hides the controls. Otherwise the document body is not tappable,
     * and the button shows stop with the progress bar while DownloadManager tracks the id, or
     * download with no bar when it does not.
     */
    private void updateDownloadButton() {
        try (Realm realm = Realm.getDefaultInstance()) {
            Message info = Message.findByMessageId(messageId, realm);
            if (info.isSeen()) {
                hideDownloadControls();
            } else {
                documentLayout.setClickable(false);
                documentLayout.setFocusable(false);
                if (DownloadManager.getInstance().contains(info.getMessageId())) {
                    // Re-registers this holder as the listener, so a download started before a
                    // rebind keeps updating this row.
                    startDownload();
                    progressBar.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setImageResource(R.drawable.ic_stop_black_24dp);
                } else {
                    progressBar.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setImageResource(R.drawable.ic_file_download_black_24dp);
                }
            }
        }
    }

    /**
     * Acts as a toggle. A tracked download is detached and cancelled. An unseen message with no
     * download gets one started and listened to. A seen message that is not downloading is left
     * alone. The button is refreshed in every case.
     */
    private void onDownloadClicked() {
        try (Realm realm = Realm.getDefaultInstance()) {
            Message message = Message.findByMessageId(messageId, realm);

            if (DownloadManager.getInstance().contains(message.getMessageId())) {

                DownloadManager.getInstance().setDownloadListener(message.getMessageId(), null);
                DownloadManager.getInstance().cancelDownload(message.getMessageId());

            } else if (!message.isSeen()) {

                DownloadManager.getInstance().download(message);
                startDownload();

            }
        }
        updateDownloadButton();
    }

    /**
     * The bar stays indeterminate until onStart or the first onProgress switches it to
     * determinate.
     */
    private void startDownload() {
        progressBar.setIndeterminateMode(true);
        DownloadManager.getInstance().setDownloadListener(messageId, this);
    }


    @Override
    public void onStart(long filesize) {
        progressBar.setIndeterminateMode(false);
    }

    @Override
    public void onProgress(float percentage) {
        if (progressBar.getIndeterminateMode()) {
            progressBar.setIndeterminateMode(false);
        }
        // The cast truncates, so 42.9 shows as 42.
        progressBar.setProgress((int) percentage);
    }

    @Override
    public void onFinish(boolean isSuccess) {
        // Success and failure both re-derive the controls from the Realm seen flag and the
        // DownloadManager state.
        updateDownloadButton();
    }

    /**
     * The default of 14.5 also covers any font option other than small (12) and large (17).
     */
    private float getFontSize() {
        float fontSize = 14.5f;
        ChatSettings.FontSize chatFontSize = AppSettings.getInstance().getChatFontOption();
        switch (chatFontSize) {
            case MTSFontSmall:
                fontSize = 12.0f;
                break;
            case MTSFontLarge:
                fontSize = 17.0f;
                break;
            default:
                break;
        }
        return fontSize;
    }
}
