/*
 * Binds an incoming image message into a chat list row. The picture is shown in a square sized
 * from the screen width, together with an optional caption, quote, group sender name and time.
 * onBind sets the order: the base holder binds first, then applyMessage resets visibility, colours
 * and sizes so a recycled row keeps nothing from its previous message, then the time and sender
 * name are filled. A message marked unsent swaps the image area for the removed-message text and
 * stops there. Other messages get the quote, the image loaded from a local file and the linkified
 * caption.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;

public class CustomIncomingARMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private static final String LOG_TAG = CustomIncomingARMessageViewHolder.class.getSimpleName();

    private RelativeLayout overlayLayout;
    private ImageView mediaImage;
    private TextView senderNameView;
    private QuoteView quoteView;
    private TextView timeView;
    private EmojiTextView removedTextView;
    private ImageView removedIcon;
    private LinearLayout removedLayout;
    private LinearLayout replyLayout;
    private LinearLayout bubbleLayout;
    private EmojiTextView mediaTextView;
    private RelativeLayout imageLayout;
    private String chatId;
    /**
     * Id of the bound message itself, refreshed on each bind.
     */
    private String senderId;

    public CustomIncomingARMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        this.overlayLayout = (RelativeLayout)itemView.findViewById(R.id.relativeLayoutOverlay);
        this.mediaImage = (ImageView)itemView.findViewById(R.id.imageViewMedia);
        this.quoteView = (QuoteView)itemView.findViewById(R.id.layoutQuoteView);
        this.timeView = (TextView)itemView.findViewById(R.id.textViewMessageTime);
        this.senderNameView = (TextView)itemView.findViewById(R.id.senderName);
        this.removedTextView = (EmojiTextView)itemView.findViewById(R.id.messageRemovedText);
        this.removedIcon = (ImageView)itemView.findViewById(R.id.imageViewMessageRemoved);
        this.removedLayout = (LinearLayout)itemView.findViewById(R.id.linearLayoutMessageRemoved);
        this.replyLayout = (LinearLayout)itemView.findViewById(R.id.linearLayoutReplyMessage);
        this.mediaTextView = (EmojiTextView)itemView.findViewById(R.id.textViewMediaText);
        this.bubbleLayout = (LinearLayout)itemView.findViewById(R.id.linearLayoutBubble);
        this.imageLayout = (RelativeLayout)itemView.findViewById(R.id.relativeLayoutImage);


        // chatId is set from getReplyMessageId() in applyMessage. The event therefore carries the
        // quoted id of the message bound most recently.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new DataModels.TextBuilder().setTitle(chatId));
            }
        });

    }



    /**
     * Fades the row background from the light receiver colour to transparent over one second; the
     * Integer casts box the colours so ofObject animates them through ArgbEvaluator.
     */
    public void animateHighlight(){
        ObjectAnimator anim = ObjectAnimator.ofObject(itemView, "backgroundColor",
                new ArgbEvaluator(),
                (Integer) itemView.getContext().getResources().getColor(R.color.chatBubbleReceiverLight),
                (Integer) 0x00000000);

        anim.setDuration(1000);
        anim.start();
    }

    private void applyMessage(Message message){

        // Both areas are reset on every bind because a recycled row may last have shown a removed
        // message.
        removedLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);

        chatId = message.getReplyMessageId();
        senderId = message.getMessageId();

        // The background is set in both branches, so a row reused after a selected message does
        // not stay highlighted.
        if(isSelected()) {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        } else {
            itemView.setBackgroundColor(0x00000000);
        }

        Display display = ((WindowManager) itemView.getContext().getSystemService(itemView.getContext().WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The image becomes a square about two thirds of the screen width, using integer division:
        // 1080 px gives 1080 - 360 = 720, and 1000 px gives 1000 - 333 = 667.
        int arWidth = width - (width/3); //reduce the width by a 3rd of its value

        mediaImage.getLayoutParams().height = arWidth;
        mediaImage.getLayoutParams().width = arWidth;

        // The overlay, caption and sender name take the same width so they line up with the image.
        overlayLayout.getLayoutParams().height = arWidth;
        overlayLayout.getLayoutParams().width = arWidth;

        mediaTextView.getLayoutParams().width = arWidth;
        senderNameView.getLayoutParams().width = arWidth;

        if(message.isGroupMessage()){
            senderNameView.setVisibility(View.VISIBLE);
        } else {
            senderNameView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(message.getMediaText())) {
            mediaTextView.setVisibility(View.VISIBLE);
        } else {
            mediaTextView.setVisibility(View.GONE);
        }

        timeView.setTextSize(10.0f);
        timeView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMsgTime));
        removedTextView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMessageBody));

        removedIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.chatBubbleReceiverMessageBody), android.graphics.PorterDuff.Mode.SRC_IN);

        // Layouts without a bubble view skip this step; otherwise the bubble drawable is wrapped
        // and tinted with the receiver colour before being set as the background.
        if(bubbleLayout != null){
            android.graphics.drawable.Drawable wrappedDrawable =
                    androidx.core.graphics.drawable.DrawableCompat.wrap(itemView.getResources().getDrawable(R.drawable.bg_custom_in_new));

            androidx.core.graphics.drawable.DrawableCompat.setTintList(
                    wrappedDrawable,
                    android.content.res.ColorStateList.valueOf(itemView.getResources().getColor(R.color.chatBubbleReceiver)));

            androidx.core.view.ViewCompat.setBackground(bubbleLayout, wrappedDrawable);
        }

        // Only the removed-message text follows the user's font size option; the time stays fixed
        // at 10.
        removedTextView.setTextSize(getFontSize());
        removedTextView.setTypeface(null, Typeface.ITALIC);
    }

    private void showRemovedMessage(Message message){

        quoteView.setVisibility(View.GONE);
        mediaTextView.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);

        removedLayout.setVisibility(View.VISIBLE);
        removedTextView.setText(message.getText());
    }

    private void showTime(Message message){
        try {
            // The pattern gives 12-hour time, e.g. 14:05 shows as 02:05 PM; any failure is only
            // logged, and the view keeps its current text.
            String time = DateFormatter.formatDate(message.getTimestampDate(), "hh:mm a");
            timeView.setText(time);
        } catch (Exception e) {
            Log.w(LOG_TAG, "ignore exception");
        }
    }

    private void showQuote(Message message){
        if(message.isReply()){
            quoteView.bindMessage(message, null, false);
            quoteView.setVisibility(View.VISIBLE);
        } else {
            quoteView.setVisibility(View.GONE);
        }
    }

    public void onBind(Message message){
        super.onBind(message);
        applyMessage(message);
        showTime(message);

        if(message.isGroupMessage()){
            // Group rows show the saved contact name when there is one, otherwise the sender's
            // number.
            String senderName = message.getSender().isSavedContact() ? message.getSender().getContactName() : message.getSender().getUserNumber();
            senderNameView.setText(senderName);
        }

        // Returning here skips the quote, image and caption, so a removed message shows only its
        // text.
        if(message.isUnsent()){ //message was removed
            showRemovedMessage(message);
            return;
        }

        showQuote(message);
        loadImage(message);
        showLinkText(message);

    }


    private void showLinkText(Message message){

        mediaTextView.setLinkTextColor(itemView.getContext().getResources().getColor(R.color.color_incoming_links));

        // The text is set even when empty, so a recycled row drops the previous caption.
        mediaTextView.setText(DialogUtils.decode(message.getMediaText()));

        if(!TextUtils.isEmpty(message.getMediaText())) {
            try {
                Linkify.addLinks(mediaTextView, Linkify.ALL);
            } catch(Exception e){
                // Linkify.ALL includes map addresses; when it fails with a message mentioning
                // webview, the call is retried without them, and any other failure leaves the
                // caption without links.
                if(e.getMessage() != null && e.getMessage().contains("webview")){
                    Linkify.addLinks(mediaTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                }
            }
        }
    }

    private void loadImage(Message message) {

        // The message body is used as a local file path.
        Uri imageUri = Uri.fromFile(new File(message.getMsgBody()));

        if(imageUri != null) {
            // The disk cache is skipped, and the image is centre-cropped into the square sized in
            // applyMessage, fading in once loaded.
            GlideHelper.glideWith(itemView.getContext())
                    .load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE )
                    .centerCrop()
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(mediaImage);

        }
    }

    /**
     * Maps the chat font option to a text size: small gives 12, large gives 17, and any other
     * option gives 14.5.
     */
    private float getFontSize(){
        ChatSettings.FontSize currentFontSize = AppSettings.getInstance().getChatFontOption();
        float fontSize;

        switch (currentFontSize){
            case MTSFontSmall:
                fontSize = 12;
                break;
            case MTSFontLarge:
                fontSize = 17;
                break;
            default:
                fontSize = 14.5f;
        }

        return fontSize;
    }


}
